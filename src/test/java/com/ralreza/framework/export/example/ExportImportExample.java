/*
 * Shows one round trip. It builds an export definition for Employee, writes three sample employees
 * to an xlsx file, then reads the same file back with an import definition and prints each bean.
 * The two definitions must stay aligned: the import starts after the rows the export writes before
 * the data, and its columns follow the export's property order. The tests reuse exportDefinition
 * and employees, so the cells they expect depend on these values.
 */
package com.ralreza.framework.export.example;

import com.ralreza.framework.export.excel.exports.ExcelExportUtils;
import com.ralreza.framework.export.excel.exports.definition.ExportDefinition;
import com.ralreza.framework.export.excel.exports.definition.LabelDefinition;
import com.ralreza.framework.export.excel.exports.definition.PropertyDefinition;
import com.ralreza.framework.export.excel.exports.valuefunction.BooleanExportFunction;
import com.ralreza.framework.export.excel.exports.valuefunction.BooleanIntegerExportFunction;
import com.ralreza.framework.export.excel.exports.valuefunction.DateExportFunction;
import com.ralreza.framework.export.excel.exports.valuefunction.PercentageExportFunction;
import com.ralreza.framework.export.excel.imports.ExcelImportUtils;
import com.ralreza.framework.export.excel.imports.definition.ColumnDefinition;
import com.ralreza.framework.export.excel.imports.definition.ImportDefinition;
import com.ralreza.framework.export.excel.imports.valuefunction.BooleanImportFunction;
import com.ralreza.framework.export.excel.imports.valuefunction.BooleanIntegerImportFunction;
import com.ralreza.framework.export.excel.imports.valuefunction.DateImportFunction;
import com.ralreza.framework.export.excel.imports.valuefunction.PercentageImportFunction;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.Arrays;
import java.util.List;

/**
 * 示例：将员工列表导出为 target/employees.xlsx，再导入该文件并打印读到的行
 */
public class ExportImportExample {

    /**
     * 员工导出定义：标题、一个含两个子标头的标头、一个必输标头及各导出转换
     *
     * @return 导出定义
     */
    public static ExportDefinition exportDefinition() {
        // The label tree has six leaves, one per property and in the same order. The group label
        // 基本信息 covers its two children's columns, and those children sit on the second header row.
        // The test expects the required 经理 label to be written as *经理 and to span both header
        // rows.
        return new ExportDefinition.Builder()
                .sheetName("员工")
                .simpleTitle("员工名单")
                .labels(Arrays.asList(
                        new LabelDefinition.Builder().name("基本信息").children(Arrays.asList(
                                new LabelDefinition.Builder().name("编号").build(),
                                new LabelDefinition.Builder().name("姓名").build())).build(),
                        new LabelDefinition.Builder().name("经理").required(true).build(),
                        new LabelDefinition.Builder().name("已婚").build(),
                        new LabelDefinition.Builder().name("入职日期").build(),
                        new LabelDefinition.Builder().name("比率").build()))
                .properties(Arrays.asList(
                        new PropertyDefinition.Builder().name("id").build(),
                        new PropertyDefinition.Builder().name("name").build(),
                        new PropertyDefinition.Builder().name("manager").valueFunction(new BooleanExportFunction()).build(),
                        new PropertyDefinition.Builder().name("married").valueFunction(new BooleanIntegerExportFunction()).build(),
                        new PropertyDefinition.Builder().name("joinDate").valueFunction(new DateExportFunction()).build(),
                        new PropertyDefinition.Builder().name("rate").valueFunction(new PercentageExportFunction()).build()))
                .build();
    }

    /**
     * 示例员工列表
     *
     * @return 三个员工
     */
    public static List<Employee> employees() {
        // The three rows cover the conversion cases the tests check: rate 0.12345 is written as
        // 12.35% and 0.5 as 50.00%, and married 2 is written as 否, like 0. java.sql.Date.valueOf
        // parses the yyyy-mm-dd text.
        return Arrays.asList(
                new Employee(1L, "张三", true, 1, Date.valueOf("2021-03-01"), new BigDecimal("0.12345")),
                new Employee(2L, "李四", false, 0, Date.valueOf("2020-07-15"), new BigDecimal("0.5")),
                new Employee(3L, "王五", false, 2, Date.valueOf("2019-12-31"), new BigDecimal("1")));
    }

    public static void main(String[] args) throws IOException {
        String file = "target/employees.xlsx";
        // The tests expect export to close the stream it receives, even when writing fails.
        ExcelExportUtils.export(new FileOutputStream(file), employees(), exportDefinition());

        // Columns are matched to the exported cells by position, so id, name, manager, married,
        // joinDate and rate must keep the export's property order.
        ImportDefinition<Employee> importDefinition = new ImportDefinition.Builder<Employee>()
                .sheetName("员工")
                .startIndex(4) // 标题一行、空一行、两行标头之后
                .modelClass(Employee.class)
                .columns(Arrays.asList(
                        new ColumnDefinition.Builder().name("id").required(true).build(),
                        new ColumnDefinition.Builder().name("name").build(),
                        new ColumnDefinition.Builder().name("manager").valueFunction(new BooleanImportFunction()).build(),
                        new ColumnDefinition.Builder().name("married").valueFunction(new BooleanIntegerImportFunction()).build(),
                        new ColumnDefinition.Builder().name("joinDate").valueFunction(new DateImportFunction()).build(),
                        new ColumnDefinition.Builder().name("rate").valueFunction(new PercentageImportFunction()).build()))
                .build();
        // The file is read only after export returns, so the workbook is fully written before
        // import opens it.
        ExcelImportUtils.imports(new FileInputStream(file), importDefinition).forEach(System.out::println);
    }
}
