/*
 * Grid calculated field that shows a template file's type beside an icon: jrxml gets the report
 * icon, jpg, bmp, png and gif get the image icon, and any other type gets the generic file icon;
 * sorting uses the fileType column.
 */
package pt.bratevex.dif.presentation.entities.system.admin.jasperreports;

import java.util.Arrays;

import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplateFile;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;

public class FileTypeCalcField extends AbstractCalcField {

	@Override
	public String getOrderByField() {
		return "fileType";
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		JasperReportTemplateFile file = (JasperReportTemplateFile)record;

		String mimeType = file.getFileType();
		// Comparison ignores case; the file type must not be null, because it is lower-cased
		// below.
		if("jrxml".equalsIgnoreCase(mimeType))
			mimeType = "report";
		else
			if(Arrays.asList("jpg|bmp|png|gif".split("\\|")).contains(mimeType.toLowerCase()))
				mimeType = "image";
			else
				mimeType = "file";

		return "<span class=\"valign\"><img class=\"iconImage\" src=\"img/icon_"+mimeType+".png\"/>&nbsp;"+file.getFileType()+"</span>";
	}
}
