/* Stand-in for the framework's INewsService: the data sets of the news and of their look-ups. */
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.dif.dem.managers.impl.model.data.News;
import pt.bratevex.dif.dem.managers.impl.model.data.NewsCategory;
import pt.bratevex.dif.dem.managers.impl.model.data.NewsImportance;
import pt.bratevex.dif.dem.managers.impl.model.data.NewsInstitution;
import pt.bratevex.dif.model.dataset.IDataSet;

public interface INewsService {

    IDataSet<News> getNewsDataSet();

    IDataSet<NewsCategory> getNewsCategoryDataSet();

    IDataSet<NewsImportance> getNewsImportanceDataSet();

    IDataSet<NewsInstitution> getNewsInstitutionDataSet();
}
