package pt.bratevex.dif.presentation.documents;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import pt.bratevex.dif.model.utils.BeanAttributesWrapperForPojo;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.IBeanAttributes;

/**
 * An Excel (.xls) document answer, written row by row on its workbook's sheets.
 */
public class DocumentResponseEXCELImpl implements IDocumentResponse {

    /** The workbook and the sheet being written, one row after the other. */
    public class ExcelDocument {

        private final HSSFWorkbook workbook = new HSSFWorkbook();
        private HSSFSheet sheet;

        public HSSFWorkbook getWorkbook() {
            if (workbook.getNumberOfSheets() == 0) {
                addSheet("data");
            }
            return workbook;
        }

        /** Adds a sheet; the next rows go to it. */
        public ExcelDocument addSheet(String name) {
            sheet = workbook.createSheet(name);
            return this;
        }

        /** Adds a row of one cell. */
        public ExcelDocument addObject(Object value) {
            addRow(java.util.Collections.singletonList(value));
            return this;
        }

        /** Adds a row (key, value) per entry. */
        public ExcelDocument addData(Map<?, ?> rows) {
            for (Map.Entry<?, ?> entry : rows.entrySet()) {
                addRow(java.util.Arrays.asList(entry.getKey(), entry.getValue()));
            }
            return this;
        }

        /** Adds a row per record with its bean properties (sorted by name; headers first when asked). */
        public ExcelDocument addData(List<?> records) {
            List<String> properties = new ArrayList<>();
            if (!records.isEmpty()) {
                try {
                    for (PropertyDescriptor property : Introspector.getBeanInfo(records.get(0).getClass()).getPropertyDescriptors()) {
                        if (!"class".equals(property.getName()) && property.getReadMethod() != null) {
                            properties.add(property.getName());
                        }
                    }
                } catch (IntrospectionException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (writeHeaders) {
                addRow(properties);
            }
            return addData(records, properties);
        }

        /** Adds a header row of the map's keys (when asked) and a row per record with the fields the map's values name. */
        public ExcelDocument addData(List<?> records, Map<String, String> headersToFields) {
            if (writeHeaders) {
                addRow(headersToFields.keySet());
            }
            return addData(records, new ArrayList<>(headersToFields.values()));
        }

        /** Adds a row per record with the attributes named ("" gives an empty cell). */
        public ExcelDocument addData(List<?> records, List<String> attributes) {
            for (Object record : records) {
                IBeanAttributes bean = record instanceof IBeanAttributes ? (IBeanAttributes) record : null;
                List<Object> cells = new ArrayList<>();
                for (String attribute : attributes) {
                    if (attribute == null || attribute.isEmpty()) {
                        cells.add(null);
                    } else if (record instanceof Map) {
                        cells.add(((Map<?, ?>) record).get(attribute));
                    } else {
                        cells.add((bean != null ? bean : new BeanAttributesWrapperForPojo(record)).getAttribute(attribute));
                    }
                }
                addRow(cells);
            }
            return this;
        }

        private void addRow(Collection<?> cells) {
            HSSFSheet current = sheet != null ? sheet : getWorkbook().getSheetAt(0);
            HSSFRow row = current.createRow(current.getPhysicalNumberOfRows() == 0 ? 0 : current.getLastRowNum() + 1);
            int column = 0;
            for (Object value : cells) {
                if (value instanceof Number) {
                    row.createCell(column).setCellValue(((Number) value).doubleValue());
                } else {
                    String text = value instanceof Date ? DateUtils.simpleDateTimeToString((Date) value) : value == null ? "" : value.toString();
                    row.createCell(column).setCellValue(usePlainText ? text.replaceAll("<[^>]*>", " ").trim() : text);
                }
                column++;
            }
        }
    }

    private final String fileName;
    private final boolean writeHeaders;
    private final ExcelDocument document = new ExcelDocument();
    private boolean usePlainText;

    public DocumentResponseEXCELImpl(String fileName) {
        this(fileName, false);
    }

    /**
     * @param writeHeaders whether lists of records get a header row
     */
    public DocumentResponseEXCELImpl(String fileName, boolean writeHeaders) {
        this.fileName = fileName.endsWith(".xls") ? fileName : fileName + ".xls";
        this.writeHeaders = writeHeaders;
    }

    public ExcelDocument getDocument() {
        return document;
    }

    /** Whether text cells lose their HTML markup. */
    public void setUsePlainText(boolean usePlainText) {
        this.usePlainText = usePlainText;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getMimeType() {
        return "application/vnd.ms-excel";
    }

    @Override
    public InputStream getData() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.getWorkbook().write(out);
        return new ByteArrayInputStream(out.toByteArray());
    }
}
