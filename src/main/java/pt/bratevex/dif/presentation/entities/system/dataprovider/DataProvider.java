package pt.bratevex.dif.presentation.entities.system.dataprovider;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;

/**
 * The data provider of the reports. Its messages name the report area types (areaType.*) that the
 * report editors show.
 */
@StageDefinition(name = "Data Provider", service = "ReportsService")
public class DataProvider {

}
