package com.ralreza.framework.export.excel.imports;

import com.ralreza.framework.export.excel.imports.definition.ColumnDefinition;
import com.ralreza.framework.export.excel.imports.definition.ImportDefinition;
import com.ralreza.framework.export.exception.ExportException;
import com.ralreza.framework.export.exception.ImportException;
import com.ralreza.framework.export.utils.CollectionUtils;
import com.ralreza.framework.export.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConversionException;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel导入工具类
 * 调用方法示例：
 * <pre><code>
 *      InputStream inputStream = ...;  // 数据来源，同时也可监听输入流进行导入功能监控
 *      // 定义列（列数与类属性不一致时需要）
 *      // 低开销场景可使用工具类{@code com.ralreza.framework.export.excel.imports.valuefunction}包下的转换，也可根据业务自行定义实现Function接口，自定义转换；
 *      // 高开销场景（类似 DateImportFunction 创建对象等）建议使用专门构造的转换对象，降低Function构造、实例回收开销。
 *      List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>() {
 *              {   // 按照列顺序添加列定义
 *                  add(new ColumnDefinition.Builder().name("salary").required(true).build());
 *                  add(new ColumnDefinition.Builder().name("money").required(true).valueFunction(new BooleanImportFunction()).build());
 *                  add(new ColumnDefinition.Builder().name("joinDate").valueFunction(new DateImportFunction("yyyy/MM/dd")).build());
 *                  add(new ColumnDefinition.Builder().name("income").valueFunction(new PercentageImportFunction()).build());
 *              }
 *      };
 *      // 构造导入对象
 *      ImportDefinition<Employee> importDefinition = new ImportDefinition.Builder<Employee>()
 *                 .sheetName("测试数据")  // sheet名称，非必填，不填默认取第一个sheet
 *                 .startIndex(2) // 数据起始行，非必填，不填默认取1
 *                 .modelClass(Employee.class) // 映射对象
 *                 .columns(columns) // 定义列
 *                 .build();
 *      // 开始导入
 *      List<Employee> employees = ExcelImportUtils.imports(inputStream, importDefinition);
 *      System.out.println(employees);
 * </code></pre>
 *
 */
public class ExcelImportUtils {

    /**
     * 通过模板导入
     *
     * @param inputStream      输入流
     * @param importDefinition 导入定义对象
     * @param <T>              导入映射对象
     * @return 模板数据
     */
    public static <T> List<T> imports(InputStream inputStream, ImportDefinition<T> importDefinition) {
        // 校验导入定义对象
        if (importDefinition == null) {
            throw new ExportException("导出定义对象不能未空");
        }
        // Declared outside the try so the parsed workbook stays reachable for reading and closing
        // after construction succeeds.
        XSSFWorkbook workbook;
        try {
            workbook = new XSSFWorkbook(inputStream);
        } catch (IOException e) {
            throw new ImportException("实例化Workbook异常", e);
        }
        // Index 0 is passed, so without a sheet name the first sheet is read.
        List<T> dataList;
        try {
            dataList = readData(workbook, importDefinition, 0);
        } finally {
            // The workbook and the stream are closed even when reading a row throws.
            closeInputStream(workbook, inputStream);// 关闭流
        }
        return dataList;
    }

    /**
     * 读取数据
     *
     * @param workbook         workbook
     * @param importDefinition 导入定义
     * @param index            sheet索引
     * @param <T>              映射对象
     * @return 导入数据列表
     */
    private static <T> List<T> readData(XSSFWorkbook workbook, ImportDefinition<T> importDefinition, int index) {
        // A non-empty sheet name wins over the index; an unmatched name yields a null sheet, which
        // fails on getLastRowNum below.
        XSSFSheet sheet = StringUtils.isEmpty(importDefinition.getSheetName()) ?
                workbook.getSheetAt(index) :
                workbook.getSheet(importDefinition.getSheetName());
        // The end row is inclusive and zero-based, so a sheet whose last row index is 10 with
        // start index 1 reads rows 1 to 10, ten rows.
        return readSheet(sheet, importDefinition, importDefinition.getStartIndex(),
                sheet.getLastRowNum(), importDefinition.isParallel(), importDefinition.getThreadNumber());
    }

    /**
     * 读取sheet
     *
     * @param sheet            sheet
     * @param importDefinition 导入定义
     * @param beginRow         数据起始行
     * @param endRow           数据结束行
     * @param parallel         是否并行转换
     * @param threadNumber     转换线程数
     * @param <T>              映射对象
     * @return 导入数据列表
     */
    private static <T> List<T> readSheet(Sheet sheet, ImportDefinition<T> importDefinition,
                                         int beginRow, int endRow, boolean parallel, int threadNumber) {
        if (parallel) {
            // A new pool is built per call and threadNumber must be at least 1, or the executor
            // constructor throws.
            ExecutorService executorService = Executors.newFixedThreadPool(threadNumber);
            // 并行转换
            List<Future<T>> futures = IntStream.range(beginRow, endRow + 1)
                    .mapToObj(index -> executorService.submit(() -> readRow(sheet, importDefinition, index)))
                    .collect(Collectors.toList());
            // Results are taken in submission order, so the parallel list matches the sheet's row
            // order.
            List<T> dataList = new ArrayList<>();
            try {
                futures.forEach(future -> {
                        try {
                            // get blocks until that row finishes. A failing row surfaces as
                            // ExecutionException; the pool is shut down all the same.
                            dataList.add(future.get());
                        } catch (InterruptedException | ExecutionException e) {
                            // Wraps the failure in a plain RuntimeException rather than
                            // ImportException, so callers catching ImportException miss parallel
                            // failures.
                            throw new RuntimeException("导入异常", e);
                        }
                    });
            } finally {
                // 关闭线程池
                executorService.shutdown();
            }
            return dataList;
        } else {
            // 串行转换
            return IntStream.range(beginRow, endRow + 1)
                    .mapToObj(index -> readRow(sheet, importDefinition, index))
                    .collect(Collectors.toList());
        }
    }

    /**
     * 读取行
     *
     * @param sheet            sheet对象
     * @param importDefinition 导入定义
     * @param rowIndex         行索引
     * @param <T>              映射对象
     * @return 映射对象
     */
    private static <T> T readRow(Sheet sheet, ImportDefinition<T> importDefinition, int rowIndex) {
        T model;
        try {
            // The model class needs an accessible no-argument constructor.
            model = importDefinition.getModelClass().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new ImportException(String.format("实例化model异常：%s", importDefinition.getModelClass().getName()), e);
        }
        // getRow returns null for a row that was never written; its cells are then read as empty.
        Row row = sheet.getRow(rowIndex);
        // 遍历列
        IntStream.range(0, importDefinition.getColumns().size()).forEach(cellIndex -> {
            ColumnDefinition columnDefinition = importDefinition.getColumns().get(cellIndex);
            // Column definitions map to cells by position: definition i reads column i, regardless
            // of the header text.
            Object cellValue = getCellValue(row == null ? null : row.getCell(cellIndex));
            // 校验必填项是否为空
            boolean notValidEmpty = columnDefinition.isRequired() &&
                    (cellValue == null || StringUtils.isEmpty(String.valueOf(cellValue)));
            if (notValidEmpty) {
                // Row and column numbers are shown one-based, so zero-based row index 2, cell 0
                // reports row 3, column 1.
                throw new ImportException(String.format("必填项不能为空：第%s行第%s列", rowIndex + 1, cellIndex + 1));
            }
            try {
                // 执行转换
                if (columnDefinition.getValueFunction() != null) {
                    // The function receives the raw cell value, which may be a String, Date,
                    // Boolean or null, so a String-typed function fails with a ClassCastException
                    // on other types.
                    cellValue = columnDefinition.getValueFunction().apply(cellValue);
                }
                BeanUtils.setProperty(model, columnDefinition.getName(), cellValue);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new ImportException(String.format("设置属性值异常：第%s行第%s列", rowIndex + 1, cellIndex + 1), e);
            } catch (ConversionException e) {
                // The conversion cause is not chained; only the offending value is reported.
                throw new ImportException(String.format("数据转换异常：第%s行第%s列，属性值：%s", rowIndex + 1, cellIndex + 1, cellValue));
            }
        });
        return model;
    }

    /**
     * 获取单元格的值
     *
     * @param cell 输入单元格
     * @return 输出值
     */
    private static Object getCellValue(Cell cell) {
        if (null == cell) {
            return null;
        }
        // A formula cell is read through the type of its cached result.
        switch (cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType()) {
            case STRING:
                // Strings are trimmed, so a cell of spaces only counts as empty for the required
                // check.
                return cell.getStringCellValue().trim();
            case NUMERIC:
                // Dates come back as Date, other numbers as a String with at most six decimals, for
                // example 3.1400000 becomes "3.14" and 5.0 becomes "5".
                return HSSFDateUtil.isCellDateFormatted(cell) ?
                        HSSFDateUtil.getJavaDate(cell.getNumericCellValue()) : new DecimalFormat("#.######").format(cell.getNumericCellValue());
            case BOOLEAN:
                return cell.getBooleanCellValue();
            case BLANK:
                return "";
            default:
                return null;
        }
    }

    /**
     * 关闭输入流
     *
     * @param wb workbook
     * @param in 输入流
     */
    private static void closeInputStream(XSSFWorkbook wb, InputStream in) {
        try {
            wb.close();
            // The stream is closed even though it was passed in by the caller.
            in.close();
        } catch (IOException e) {
            throw new ImportException("关闭输入流异常", e);
        }
    }

    /**
     * 批量通过模板导入（将每一个sheet页导入的数据放置在一个列表中）
     *
     * @param inputStream           输入流
     * @param importDefinitionArray 导入定义对象数组（按顺序）
     * @return 每个sheet页对应一个数据列表
     */
    public static List<List<?>> batchImports(InputStream inputStream, List<ImportDefinition<?>> importDefinitionArray) {
        // 校验导入定义对象
        if (CollectionUtils.isEmpty(importDefinitionArray)) {
            throw new ImportException("导入定义对象不能未空");
        }
        XSSFWorkbook workbook;
        try {
            workbook = new XSSFWorkbook(inputStream);
        } catch (IOException e) {
            throw new ImportException("实例化Workbook异常", e);
        }
        // Definition i reads sheet i unless it names a sheet, so the order of definitions must
        // match the sheet order.
        List<List<?>> allList;
        try {
            allList = IntStream.range(0, importDefinitionArray.size())
                    .mapToObj(index -> readData(workbook, importDefinitionArray.get(index), index))
                    .collect(Collectors.toList());
        } finally {
            closeInputStream(workbook, inputStream);// 关闭流
        }
        return allList;
    }
}
