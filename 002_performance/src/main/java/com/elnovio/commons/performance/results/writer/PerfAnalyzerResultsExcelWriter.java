package com.elnovio.commons.performance.results.writer;

import com.elnovio.commons.performance.PerfAnalyzerResults;
import com.elnovio.commons.performance.log.Loggers;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * An excel writer that writes out the performance analyzer results as an excel workbook.
 */
public class PerfAnalyzerResultsExcelWriter extends PerfAnalyzerResultsWriter {

    /**
     * The default font name.
     */
    private static final String DEFAULT_FONT_NAME = "Serif";

    /**
     * Max column character count for the auto set column size.
     */
    private static final int MAX_NUM_CHARACTERS = 45;

    /**
     * A character in a font is 256 units of width.
     */
    private static final int SINGLE_CHARACTER_UNIT = 256;

    /**
     * Max column character count can be 255. Between 45 width and 255 is just a bunch of whitespace;
     * therefore, it's more desirable for one character to take up a single row (i.e. multiple rows with one character)
     * than multiple characters array next to eachother without having a linebreak at a character (i.e. one row with
     * multiple characters).
     */
    private static final int MAX_COLUMN_WIDTH = MAX_NUM_CHARACTERS * SINGLE_CHARACTER_UNIT;


    /**
     * The last cell number for the entire worksheet.
     */
    private int _worksheetRowLastCellNum = 0;

    /**
     * Creates a new writer with the set of results passed in to be written.
     *
     * @param results the set of results which are to be written by the Excel writer
     */
    public PerfAnalyzerResultsExcelWriter(PerfAnalyzerResults... results) {
        super(results);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(OutputStream outputStream) {
        // All result sets go into a single workbook, one sheet each, and the workbook is written
        // to the stream only after every sheet is built and sized.
        Workbook workbook = new XSSFWorkbook();
        CellStyle cellFontStyle = initCellFontStyle(workbook);

        // Write a worksheet for each set of performance results
        for (PerfAnalyzerResults perfResults : getPerfAnalyzerResultsCollection()) {

            // Initialize worksheet with the performance results title.
            String worksheetTitle = perfResults.getTitle();
            Sheet worksheet = initWorksheet(workbook, worksheetTitle);

            // Write header row of content.
            String[] resultsHeader = perfResults.getHeader();
            // The header always occupies row 0, so content row i goes to row i + 1; with 3 content
            // rows the sheet uses rows 0 to 3.
            int headerRow = 0;
            writeRow(headerRow, worksheet, resultsHeader, cellFontStyle);

            // Write content of the perf results.
            Object[][] resultsContent = perfResults.getContent();
            for (int i = 0; i < resultsContent.length; i++) {
                Object[] resultsRow = resultsContent[i];
                // + 1 to account for the header row that propgated the size of i by 1.
                writeRow(i + 1, worksheet, resultsRow, cellFontStyle);
            }

            // Columns must be sized after every row is written, since auto-sizing measures the
            // cells that already exist. This also resets the widest-row count for the next sheet.
            formatSheet(worksheet);
        }

        // Push the workbook content to the output stream
        writeWorkbook(workbook, outputStream);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getFileExtension() {
        return "xlsx";
    }

    /**
     * Initializes a cell style with a default font name.
     *
     * @param workbook the workbook for which the cell style will be created from
     * @return an empty cell style
     */
    private CellStyle initCellFontStyle(Workbook workbook) {
        Font font = workbook.createFont();
        font.setFontName(DEFAULT_FONT_NAME);

        CellStyle cellStyle = workbook.createCellStyle();
        cellStyle.setFont(font);

        return cellStyle;
    }

    /**
     * Intializes the worksheet based on the worksheet title. If the worksheet already exists, then a unique title is
     * generated for the worksheet.
     *
     * @param workbook the workbook for which the worksheet will exist on
     * @param title    the title of the worksheet
     * @return a worksheet with a guaranteed unique worksheet title
     */
    private Sheet initWorksheet(Workbook workbook, String title) {
        Sheet worksheet = null;
        String worksheetTitle = title;
        boolean worksheetCreated = false;
        // The suffix counts up from 1 until a free title is found. A third "Summary" tries
        // "Summary (1)", finds it taken, and settles on "Summary (2)".
        int i = 0;
        // Try to create a worksheet until a worksheet has been created with a unique title.
        while (!worksheetCreated) {
            Sheet worksheetOnWorkbook = workbook.getSheet(worksheetTitle);

            // If a worksheet already has the title of worksheet title, then generate a new one
            if (worksheetOnWorkbook != null) {
                worksheetTitle = title + " (" + ++i + ")";
            } else {
                worksheet = workbook.createSheet(worksheetTitle);
                worksheetCreated = true;
            }
        }
        return worksheet;
    }

    /**
     * Once all of the worksheets have been written to the workbook they must be pushed out to the output stream as
     * bytes.
     *
     * @param workbook     the workbook with all of its worksheets written
     * @param outputStream the output stream getting the workbook content
     */
    private void writeWorkbook(Workbook workbook, OutputStream outputStream) {
        try {
            workbook.write(outputStream);
        } catch (IOException e) {
            Loggers.PERF_ANALYZER.error("An error occurred trying to write the workbook from an output stream." + e);
        }
    }

    /**
     * Writes a row of content to a worksheet and formats it accordingly.
     *
     * @param rowNum      the row number of the row
     * @param worksheet   the worksheet that the row will be written to
     * @param resultsRow  the row to be written to the worksheet
     * @param cellFontStyle the cell font style for writing the content of the cells
     */
    private void writeRow(int rowNum, Sheet worksheet, Object[] resultsRow, CellStyle cellFontStyle) {
        // The row number must not repeat within a sheet; each call creates a new row at that
        // index.
        Row worksheetRow = worksheet.createRow(rowNum);

        // Write each cell in the row.
        writeRowCells(resultsRow, worksheetRow, cellFontStyle);

        // Record the last cell number of this row to track the largest.
        recordWorksheetRowLastCellNum(worksheetRow);
    }

    /**
     * Writes each cell in row of content to a worksheet.
     *
     * @param resultsRow  the row of content
     * @param worksheetRow the row of the actual worksheet
     * @param cellFontStyle the cell font style for writing the content of the cells
     */
    private void writeRowCells(Object[] resultsRow, Row worksheetRow, CellStyle cellFontStyle) {

        for (int i = 0; i < resultsRow.length; ++i) {
            Cell cell = worksheetRow.createCell(i);
            Object resultValue = resultsRow[i];

            if (resultValue == null) {
                // Null cells stay blank and get no font style. Only non-null values use the shared
                // style.
                cell.setCellType(CellType.BLANK);
            } else {
                cell.setCellStyle(cellFontStyle);

                addCellValue(cell, resultValue);
            }
        }
    }

    /**
     * Adds a cell value for a worksheet.
     *
     * @param cell  the cell getting the value
     * @param value the value of the cell
     */
    private void addCellValue(Cell cell, Object value) {
        if (value instanceof Number) {
            // Every Number is stored as a double, so long values above 2^53 lose precision in the
            // sheet.
            double doubleValue = ((Number) value).doubleValue();
            cell.setCellValue(doubleValue);
        } else {
            // Default cell value unless the value is not null.
            String cellValue = "";
            if (value != null) {
                cellValue = value.toString();
            }
            cell.setCellValue(cellValue);
        }
    }

    /**
     * Records the last cell number of a worksheet row within the worksheet's last cell num. The largest last cell
     * number of all rows in the current worksheet is kept in order to properly size its columns.
     *
     * @param worksheetRow the row of the worksheet
     */
    private void recordWorksheetRowLastCellNum(Row worksheetRow) {
        // The last cell number is actually one value after the last index
        // (i.e. last cell's index is actually lastCellNum -1).
        // Therefore, I do not -1 off the lastCellNum since that value is just used to have
        // the loop loop x number of times where x is from 0 to x < worksheetRowLastCellNum
        int worksheetRowLastCellNum = worksheetRow.getLastCellNum();

        // Only record getting the size of the latest worksheet row a latest worksheet row size that is larger than
        // the current recorded last cell number.
        if (worksheetRowLastCellNum > _worksheetRowLastCellNum) {
            // This field is shared by all sheets of the writer, so formatSheet must reset it after
            // each sheet. Otherwise a wide earlier sheet would make a narrower later one size
            // extra columns. A row with no cells cannot raise the maximum.
            _worksheetRowLastCellNum = worksheetRowLastCellNum;
        }
    }

    /**
     * Formats the cells of the worksheet in a reasonable manner.
     *
     * @param worksheet the worksheet getting formatted
     */
    private void formatSheet(Sheet worksheet) {
        // The count is one past the last index: a widest row of 4 cells gives 4 and sizes columns
        // 0 to 3.
        for (int i = 0; i < _worksheetRowLastCellNum; ++i) {
            sizeColumn(worksheet, i);
        }
        _worksheetRowLastCellNum = 0;
    }

    /**
     * Using auto column sizing results in cell sizes that are too large for large content. Therefore, set a maximum
     * column size. However, if the original set size is larger than the latter's then use that.
     *
     * @param worksheet   the worksheet being resized
     * @param columnIndex the column index
     */
    private void sizeColumn(Sheet worksheet, int columnIndex) {
        int origColumnWidth = worksheet.getColumnWidth(columnIndex);

        // The wider of the current width and the auto-sized width is kept.
        worksheet.autoSizeColumn(columnIndex);
        if (origColumnWidth > worksheet.getColumnWidth(columnIndex)) {
            worksheet.setColumnWidth(columnIndex, origColumnWidth);
        }

        // Whichever width is kept is then capped at 45 * 256 = 11520 units, about 45 characters.
        if (worksheet.getColumnWidth(columnIndex) > MAX_COLUMN_WIDTH) {
            worksheet.setColumnWidth(columnIndex, MAX_COLUMN_WIDTH);
        }
    }

}
