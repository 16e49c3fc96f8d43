/*
 * Tests the export entry points by writing into memory and reopening the bytes with POI. It covers
 * plain export with titles, grouped and required headers and value conversion, a one-column
 * export, closing on a failed write, definition checks, batch, package, cursor-paged and template
 * export. The static helpers open, read and text are package-visible and are also used by
 * ExcelExportDownloadTest. Row indexes are zero-based, while merged regions use A1-style
 * references.
 */
package com.ralreza.framework.export.excel.exports;

import com.ralreza.framework.export.example.Employee;
import com.ralreza.framework.export.example.ExportImportExample;
import com.ralreza.framework.export.excel.exports.definition.ExportDefinition;
import com.ralreza.framework.export.excel.exports.definition.LabelDefinition;
import com.ralreza.framework.export.excel.exports.query.PageQuery;
import com.ralreza.framework.export.excel.exports.query.QueryModel;
import com.ralreza.framework.export.exception.ExportException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ExcelExportUtilsTest {

    static XSSFWorkbook open(byte[] bytes) throws IOException {
        return new XSSFWorkbook(new ByteArrayInputStream(bytes));
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies one byte at a time until read returns -1. On a ZipInputStream that marks the end
        // of the current entry, which lets the package test read each part separately.
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        return out.toByteArray();
    }

    static String text(Sheet sheet, int row, int cell) {
        // Fails if the row or cell does not exist or the cell is not text, so callers use it only
        // on text cells.
        return sheet.getRow(row).getCell(cell).getStringCellValue();
    }

    private static ExportDefinition.Builder simpleDefinition() {
        // Two plain labels over two properties and no title, so the header is row 0 and the data
        // start at row 1.
        return new ExportDefinition.Builder().simpleLabels(Arrays.asList("编号", "姓名")).simpleProperties(Arrays.asList("id", "name"));
    }

    @Test
    public void exportWritesTitleHeaderAndConvertedData() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExcelExportUtils.export(out, ExportImportExample.employees(), ExportImportExample.exportDefinition());

        Sheet sheet = open(out.toByteArray()).getSheet("员工");
        // Layout expected from the example definition: title on row 0, blank row 1, header rows 2
        // and 3, and data from row 4.
        assertEquals("员工名单", text(sheet, 0, 0));
        List<CellRangeAddress> merged = sheet.getMergedRegions();
        // A1:F1 means the title is merged across all six property columns, which matches
        // getHeaderWidth below.
        assertTrue(merged.contains(CellRangeAddress.valueOf("A1:F1")));
        assertEquals("基本信息", text(sheet, 2, 0));
        assertTrue(merged.contains(CellRangeAddress.valueOf("A3:B3")));
        assertEquals("编号", text(sheet, 3, 0));
        assertEquals("姓名", text(sheet, 3, 1));
        assertEquals("*经理", text(sheet, 2, 2));
        // A leaf label with no children spans both header rows, so C3:C4 is merged; the required
        // mark adds a leading asterisk.
        assertTrue(merged.contains(CellRangeAddress.valueOf("C3:C4")));

        // Every cell is read as text: true and married 1 both become 是, the date uses yyyy-MM-dd,
        // and 0.12345 rounds to 12.35%.
        assertEquals(Arrays.asList("1", "张三", "是", "是", "2021-03-01", "12.35%"), rowTexts(sheet, 4));
        assertEquals(Arrays.asList("2", "李四", "否", "否", "2020-07-15", "50.00%"), rowTexts(sheet, 5));
        assertEquals("否", text(sheet, 6, 3));
        assertEquals(6, sheet.getLastRowNum());
        assertEquals(6, ExportImportExample.exportDefinition().getHeaderWidth());
    }

    @Test
    public void exportOfOneColumnWritesTitleAndSingleChildLabelWithoutMerging() throws IOException {
        // A group with a single child still produces two header rows, so the data begin at row 4,
        // as in the full example.
        ExportDefinition definition = new ExportDefinition.Builder().simpleTitle("员工名单")
                .labels(Collections.singletonList(new LabelDefinition.Builder().name("基本信息")
                        .children(Collections.singletonList(new LabelDefinition.Builder().name("姓名").build())).build()))
                .simpleProperties(Collections.singletonList("name")).build();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExcelExportUtils.export(out, ExportImportExample.employees(), definition);

        Sheet sheet = open(out.toByteArray()).getSheetAt(0);
        assertEquals("员工名单", text(sheet, 0, 0));
        assertEquals("基本信息", text(sheet, 2, 0));
        assertEquals("姓名", text(sheet, 3, 0));
        assertEquals("张三", text(sheet, 4, 0));
    }

    @Test
    public void failedWriteStillClosesTheStream() {
        boolean[] closed = {false};
        OutputStream broken = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("连接已断开");
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        };
        try {
            ExcelExportUtils.export(broken, ExportImportExample.employees(), simpleDefinition().build());
            fail("写入失败应抛出异常");
        } catch (ExportException expected) {
            // The stream must be closed even though the export failed.
            assertTrue(closed[0]);
        }
    }

    private static List<String> rowTexts(Sheet sheet, int row) {
        List<String> texts = new ArrayList<>();
        sheet.getRow(row).forEach(cell -> texts.add(cell.getStringCellValue()));
        return texts;
    }

    @Test(expected = ExportException.class)
    public void buildRejectsLabelsThatDoNotMatchProperties() {
        // Two leaf labels against one property must be rejected when build runs, before any
        // export.
        new ExportDefinition.Builder()
                .labels(Collections.singletonList(new LabelDefinition.Builder().name("基本信息").children(Arrays.asList(
                        new LabelDefinition.Builder().name("编号").build(),
                        new LabelDefinition.Builder().name("姓名").build())).build()))
                .simpleProperties(Collections.singletonList("id"))
                .build();
    }

    @Test
    public void batchExportWritesOneSheetPerList() throws IOException {
        List<Employee> employees = ExportImportExample.employees();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Lists and definitions are paired by position: the first list goes to sheet 甲 and the
        // next two employees go to sheet 乙.
        ExcelExportUtils.batchExport(out, Arrays.asList(employees.subList(0, 1), employees.subList(1, 3)),
                Arrays.asList(simpleDefinition().sheetName("甲").build(), simpleDefinition().sheetName("乙").build()));

        XSSFWorkbook workbook = open(out.toByteArray());
        assertEquals(2, workbook.getNumberOfSheets());
        assertEquals("张三", text(workbook.getSheet("甲"), 1, 1));
        assertEquals(1, workbook.getSheet("甲").getLastRowNum());
        assertEquals("李四", text(workbook.getSheet("乙"), 1, 1));
        assertEquals("王五", text(workbook.getSheet("乙"), 2, 1));

        try {
            ExcelExportUtils.batchExport(new ByteArrayOutputStream(), Collections.singletonList(employees),
                    Arrays.asList(simpleDefinition().sheetName("甲").build(), simpleDefinition().sheetName("乙").build()));
            fail("数量不一致应抛出异常");
        } catch (ExportException expected) {
            // 导出数据与其导出定义未一一对应
        }
    }

    @Test
    public void packageExportZipsPartsOfPackageSize() throws IOException {
        // Five employees: the three samples followed by the first two again, so a package size of
        // 2 gives parts of 2, 2 and 1 rows.
        List<Employee> employees = new ArrayList<>(ExportImportExample.employees());
        employees.addAll(ExportImportExample.employees().subList(0, 2));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExcelExportUtils.packageExport(out, employees, simpleDefinition().packageSize(2).build());

        List<String> names = new ArrayList<>();
        List<Integer> rows = new ArrayList<>();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            names.add(entry.getName());
            // With no title, the header is row 0, so lastRowNum equals the number of data rows in
            // each part.
            rows.add(open(read(zip)).getSheetAt(0).getLastRowNum());
        }
        assertEquals(Arrays.asList("part1.xlsx", "part2.xlsx", "part3.xlsx"), names);
        assertEquals(Arrays.asList(2, 2, 1), rows);
    }

    @Test
    public void pagedExportFollowsTheCursor() throws IOException {
        List<Employee> all = new ArrayList<>(ExportImportExample.employees());
        all.add(new Employee(4L, "赵六", null, null, null, null));
        all.add(new Employee(5L, "钱七", null, null, null, null));
        List<Long> cursors = new ArrayList<>();
        // The query function records each cursor it receives. It returns up to pageSize employees
        // whose id is greater than the cursor, or the first page when the cursor is null.
        QueryModel queryModel = new QueryModel(new PageQuery("id", 2), pageQuery -> {
            cursors.add(pageQuery.getId());
            return all.stream().filter(e -> pageQuery.getId() == null || e.getId() > pageQuery.getId())
                    .limit(pageQuery.getPageSize()).collect(Collectors.toList());
        });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExcelExportUtils.export(out, queryModel, simpleDefinition().simpleTitle("员工名单").build());

        // The pages are [1,2], [3,4] and [5]. Each cursor passed is the id of the last row already
        // exported, and no query follows the short last page.
        assertEquals(Arrays.asList(null, 2L, 4L), cursors);
        XSSFWorkbook workbook = open(out.toByteArray());
        assertEquals(1, workbook.getNumberOfSheets());
        Sheet sheet = workbook.getSheetAt(0);
        for (int i = 0; i < 5; i++) {
            // The title, a blank row and one header row come first, so the data start at row 3;
            // the five rows end at row 7 and all pages share one sheet.
            assertEquals(all.get(i).getName(), text(sheet, 3 + i, 1));
        }
        assertEquals(7, sheet.getLastRowNum());
    }

    @Test
    public void templateExportFillsOneRowPerBean() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The template is loaded by the given path and filled from the map, and one bean per row
        // is expected below the template's header row.
        ExcelExportUtils.exportByTemplate(out, "templates/employees.xlsx",
                Collections.singletonMap("employees", ExportImportExample.employees()));

        Sheet sheet = open(out.toByteArray()).getSheetAt(0);
        assertEquals("姓名", text(sheet, 0, 1));
        // The id is written as a number rather than text, so it is read with getNumericCellValue.
        assertEquals(1.0, sheet.getRow(1).getCell(0).getNumericCellValue(), 0);
        assertEquals("张三", text(sheet, 1, 1));
        assertEquals("李四", text(sheet, 2, 1));
        assertEquals("王五", text(sheet, 3, 1));
        assertNull(sheet.getRow(4));

        try {
            // A template path that cannot be found must raise ExportException, even with a null
            // data map.
            ExcelExportUtils.exportByTemplate(new ByteArrayOutputStream(), "templates/missing.xlsx", null);
            fail("模板不存在应抛出异常");
        } catch (ExportException expected) {
            // 找不到excel模板
        }
    }
}
