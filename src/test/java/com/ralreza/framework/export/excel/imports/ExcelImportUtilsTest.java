/*
 * Tests importing Employee beans from workbooks built in memory. It covers per-column conversion,
 * the error message for a blank required cell, and parallel import that keeps row order and
 * releases its threads. It also covers formula results, rows missing from the sheet, and batch
 * import of several sheets. The workbook helper writes the test rows, evaluates the formulas and
 * returns the saved bytes as a stream for ExcelImportUtils to read.
 */
package com.ralreza.framework.export.excel.imports;

import com.ralreza.framework.export.example.Employee;
import com.ralreza.framework.export.excel.imports.definition.ColumnDefinition;
import com.ralreza.framework.export.excel.imports.definition.ImportDefinition;
import com.ralreza.framework.export.excel.imports.valuefunction.BooleanImportFunction;
import com.ralreza.framework.export.excel.imports.valuefunction.BooleanIntegerImportFunction;
import com.ralreza.framework.export.excel.imports.valuefunction.DateImportFunction;
import com.ralreza.framework.export.excel.imports.valuefunction.PercentageImportFunction;
import com.ralreza.framework.export.exception.ImportException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ExcelImportUtilsTest {

    /**
     * Row 0 is a header row; the tests expect the data to start at row 1 when no start index is
     * set.
     */
    private static final Object[][] EMPLOYEES = {
            {"编号", "姓名", "经理", "已婚", "入职日期", "比率"},
            {1, "张三", "是", "是", "2021/03/01", "12.5%"},
            {2, "李四", "否", "否", "2020/07/15", "50%"}};

    /**
     * 按给定的sheet名称与行数据生成工作簿，数字写为数值单元格，以"="开头的文本写为公式，其余写为文本；
     * 为null的行不创建
     */
    private static InputStream workbook(String[] sheetNames, Object[][]... sheets) throws IOException {
        XSSFWorkbook workbook = new XSSFWorkbook();
        for (int s = 0; s < sheets.length; s++) {
            Sheet sheet = workbook.createSheet(sheetNames[s]);
            for (int r = 0; r < sheets[s].length; r++) {
                if (sheets[s][r] == null) {
                    continue;
                }
                Row row = sheet.createRow(r);
                for (int c = 0; c < sheets[s][r].length; c++) {
                    Object value = sheets[s][r][c];
                    // Numbers are checked first because every other value is cast to String.
                    if (value instanceof Number) {
                        row.createCell(c).setCellValue(((Number) value).doubleValue());
                    } else if (((String) value).startsWith("=")) {
                        row.createCell(c).setCellFormula(((String) value).substring(1));
                    } else {
                        row.createCell(c).setCellValue((String) value);
                    }
                }
            }
        }
        // Evaluating before writing makes the saved file hold each formula's result as well as the
        // formula.
        workbook.getCreationHelper().createFormulaEvaluator().evaluateAll();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    private static ImportDefinition.Builder<Employee> employeeDefinition() {
        // Columns follow the sheet's column order; name is required, and dates are parsed with the
        // yyyy/MM/dd pattern used in EMPLOYEES.
        return new ImportDefinition.Builder<Employee>().modelClass(Employee.class).columns(Arrays.asList(
                new ColumnDefinition.Builder().name("id").build(),
                new ColumnDefinition.Builder().name("name").required(true).build(),
                new ColumnDefinition.Builder().name("manager").valueFunction(new BooleanImportFunction()).build(),
                new ColumnDefinition.Builder().name("married").valueFunction(new BooleanIntegerImportFunction()).build(),
                new ColumnDefinition.Builder().name("joinDate").valueFunction(new DateImportFunction("yyyy/MM/dd")).build(),
                new ColumnDefinition.Builder().name("rate").valueFunction(new PercentageImportFunction()).build()));
    }

    private static List<String> texts(List<?> rows) {
        // String.valueOf calls Employee.toString, so each row is compared as one string.
        return rows.stream().map(String::valueOf).collect(Collectors.toList());
    }

    @Test
    public void importsConvertsEachColumn() throws IOException {
        List<Employee> employees = ExcelImportUtils.imports(workbook(new String[]{"员工"}, EMPLOYEES), employeeDefinition().build());

        // 12.5% becomes 0.13, the date text 2021/03/01 becomes 2021-03-01, and 是 becomes true for
        // manager and 1 for married.
        assertEquals(Arrays.asList(
                "Employee{id=1, name=张三, manager=true, married=1, joinDate=2021-03-01, rate=0.13}",
                "Employee{id=2, name=李四, manager=false, married=0, joinDate=2020-07-15, rate=0.50}"), texts(employees));
    }

    @Test
    public void requiredBlankCellNamesItsRowAndColumn() throws IOException {
        // A name made only of spaces counts as blank for the required check.
        Object[][] rows = {EMPLOYEES[0], EMPLOYEES[1], {3, "   ", "否", "否", "2020/07/15", "50%"}};
        try {
            ExcelImportUtils.imports(workbook(new String[]{"员工"}, rows), employeeDefinition().build());
            fail("必填项为空应抛出异常");
        } catch (ImportException e) {
            // The expected position is one-based: the third sheet row and the second column, which
            // is the name column.
            assertTrue(e.getMessage(), e.getMessage().contains("第3行第2列"));
        }
    }

    @Test
    public void parallelImportReadsTheNamedSheetInRowOrder() throws IOException {
        // The first sheet is a decoy, so sheetName must select the second sheet.
        Object[][] other = {{"其他"}, {"无关"}};
        // 第一行转换较慢，先完成的第二行不能排到它前面
        ColumnDefinition slowFirstRow = new ColumnDefinition.Builder().name("id").valueFunction(value -> {
            // The first data row's id arrives as the text 1 and is delayed 300 ms; the second row
            // is not delayed.
            sleep("1".equals(value) ? 300 : 0);
            return value;
        }).build();
        ImportDefinition<Employee> definition = employeeDefinition().sheetName("员工").parallel(true).threadNumber(2).build();
        // Replaces the id column in the built definition's own list, which relies on getColumns
        // returning a list that accepts set.
        definition.getColumns().set(0, slowFirstRow);
        List<Employee> employees = ExcelImportUtils.imports(workbook(new String[]{"其他", "员工"}, other, EMPLOYEES), definition);

        assertEquals(Arrays.asList(
                "Employee{id=1, name=张三, manager=true, married=1, joinDate=2021-03-01, rate=0.13}",
                "Employee{id=2, name=李四, manager=false, married=0, joinDate=2020-07-15, rate=0.50}"),
                texts(employees));
    }

    @Test
    public void failedParallelImportReleasesItsThreads() throws IOException, InterruptedException {
        // Snapshot of the live threads, so that only threads started by the import are checked
        // afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // The empty name in the third row makes one row fail the required check.
        Object[][] rows = {EMPLOYEES[0], EMPLOYEES[1], {3, "", "否", "否", "2020/07/15", "50%"}};
        try {
            ExcelImportUtils.imports(workbook(new String[]{"员工"}, rows), employeeDefinition().parallel(true).threadNumber(2).build());
            fail("必填项为空应抛出异常");
        } catch (RuntimeException expected) {
            // 导入异常
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // pool- is the name prefix of threads made by the default Executors thread factory;
            // each new one must end within two seconds.
            if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
                thread.join(2000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }

    @Test
    public void importsFormulaResultsAndSkippedRows() throws IOException {
        // Row 1 holds formulas whose results are 2, a joined text and true. Row 2 is null, so it
        // is never created, and row 3 leaves manager empty.
        Object[][] rows = {{"编号", "姓名", "经理"}, {"=1+1", "=\"张\"&\"三\"", "=1=1"}, null, {3, "王五"}};
        ImportDefinition<Employee> definition = new ImportDefinition.Builder<Employee>().modelClass(Employee.class)
                .simpleColumns(Arrays.asList("id", "name", "manager")).build();

        List<Employee> employees = ExcelImportUtils.imports(workbook(new String[]{"员工"}, rows), definition);

        // The missing row still yields a bean with id 0, name null and manager false, and a
        // missing manager cell also gives false.
        assertEquals(Arrays.asList(
                "Employee{id=2, name=张三, manager=true, married=null, joinDate=null, rate=null}",
                "Employee{id=0, name=null, manager=false, married=null, joinDate=null, rate=null}",
                "Employee{id=3, name=王五, manager=false, married=null, joinDate=null, rate=null}"), texts(employees));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the interruption is not lost.
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void batchImportsReadsEachSheetInOrder() throws IOException {
        Object[][] first = {{"第一页"}, {"编号", "姓名"}, {1, "张三"}, {2, "李四"}};
        Object[][] second = {{"第二页"}, {"编号", "姓名"}, {3, "王五"}};
        ImportDefinition<?> definition = new ImportDefinition.Builder<Employee>().modelClass(Employee.class)
                .simpleColumns(Arrays.asList("id", "name")).startIndex(2).build();

        // Definitions are matched to sheets by position, so the same definition reads sheet 甲 and
        // then sheet 乙, giving one list per sheet.
        List<List<?>> lists = ExcelImportUtils.batchImports(workbook(new String[]{"甲", "乙"}, first, second),
                Arrays.asList(definition, definition));

        assertEquals(2, lists.size());
        assertEquals(Arrays.asList(
                "Employee{id=1, name=张三, manager=null, married=null, joinDate=null, rate=null}",
                "Employee{id=2, name=李四, manager=null, married=null, joinDate=null, rate=null}"), texts(lists.get(0)));
        assertEquals(Arrays.asList(
                "Employee{id=3, name=王五, manager=null, married=null, joinDate=null, rate=null}"), texts(lists.get(1)));
    }
}
