/*
 * Builds xlsx spreadsheets with Apache POI's streaming workbook and writes them to a servlet
 * response or any output stream. It can take an in-memory list, several lists in one workbook, a
 * list split into numbered workbooks inside a zip, a classpath template filled by JXLS, or pages
 * pulled from a query function. Each list-based path goes from writeWorkbook to writeSheet, which
 * writes the title, the header and the data rows in that order. Data is split across sheets once
 * it exceeds the Excel 2007 row limit. Each path writes the result and then closes the target
 * stream itself.
 */
package com.ralreza.framework.export.excel.exports;

import com.ralreza.framework.export.excel.exports.definition.ExportDefinition;
import com.ralreza.framework.export.excel.exports.definition.LabelDefinition;
import com.ralreza.framework.export.excel.exports.definition.PropertyDefinition;
import com.ralreza.framework.export.excel.exports.definition.TitleDefinition;
import com.ralreza.framework.export.excel.exports.query.PageQuery;
import com.ralreza.framework.export.excel.exports.query.QueryModel;
import com.ralreza.framework.export.excel.exports.themestyle.StyleFunction;
import com.ralreza.framework.export.excel.exports.themestyle.StyleFunctionFactory;
import com.ralreza.framework.export.exception.ExportException;
import com.ralreza.framework.export.utils.CollectionUtils;
import com.ralreza.framework.export.utils.ReflectUtils;
import com.ralreza.framework.export.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.jxls.common.Context;
import org.jxls.util.JxlsHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * excel导出工具类
 */
public class ExcelExportUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExcelExportUtils.class);

    /**
     * 导出excel
     * @param response
     * @param fileName
     * @param dataList
     * @param definition
     */
    public static void export(HttpServletResponse response, String fileName, List<?> dataList, ExportDefinition definition) {
        // The headers are set before the output stream is fetched and written, because a servlet
        // response ignores header changes once it is committed.
        setResponse(response, fileName, "xlsx", true);
        try {
            export(response.getOutputStream(), dataList, definition);
        } catch (IOException e) {
            throw new ExportException("获取response对象的输出流异常", e);
        }
    }

    /**
     * 导出excel至输出流
     * @param outputStream
     * @param dataList
     * @param definition
     */
    public static void export(OutputStream outputStream, List<?> dataList, ExportDefinition definition) {
        // The window size and temp-file compression both come from the definition, so it must be
        // present before the workbook is created.
        if (definition == null) {
            throw new ExportException("导出定义对象不能未空");
        }
        //创建工作簿
        SXSSFWorkbook workbook = new SXSSFWorkbook(definition.getWindowSize());
        //判断是否压缩临时文件
        workbook.setCompressTempFiles(definition.isCompress());
        // A null list is treated as empty, which still gives one sheet holding only the title and
        // the header.
        writeWorkbook(workbook, Optional.ofNullable(dataList).orElse(new ArrayList<>()), definition);
        try {
            // Writing pulls in the rows already flushed from the streaming window to temp files,
            // together with the rows still in memory.
            workbook.write(outputStream);
        } catch (IOException e) {
            throw new ExportException("写入输出流异常", e);
        } finally {
            // The output stream is closed here as well, even when writing fails, so callers cannot
            // write to it after the export.
            closeOutputStream(workbook, outputStream);
        }
    }

    /**
     * 写入工作簿对象
     * @param workbook
     * @param dataList
     * @param definition
     */
    private static void writeWorkbook(SXSSFWorkbook workbook, List<?> dataList, ExportDefinition definition) {
        // These are the rows left on a sheet below the data start. For example, with
        // dataBeginRowIndex 2 this is 1048576 - 2 = 1048574.
        int sheetSize = SpreadsheetVersion.EXCEL2007.getMaxRows() - definition.getDataBeginRowIndex();
        // The sheet count is the ceiling of size / sheetSize, with at least one sheet. For
        // example, 2,000,000 rows at 1,048,574 per sheet gives 1 with a remainder, so 2 sheets. An
        // empty list gives 1 sheet.
        int sheetNum = dataList.size() == 0 ? 1 :
                dataList.size() % sheetSize == 0 ?
                        dataList.size() / sheetSize : dataList.size() / sheetSize + 1;
        // Sheet index k gets the slice that starts at k * sheetSize, so the last sheet holds the
        // remainder.
        IntStream.range(0, sheetNum)
                .forEach(index ->
                        writeSheet(workbook, definition,
                                dataList.stream().skip(index * sheetSize).limit(sheetSize).collect(Collectors.toList()), index));
    }

    /**
     * 写入工作表对象
     * @param workbook
     * @param definition
     * @param dataList
     */
    private static void writeSheet(SXSSFWorkbook workbook, ExportDefinition definition, List<?> dataList, int sheetIndex) {
        // Each sheet gets its title, header and data styles from the definition's factory. Style
        // functions set on a single label or property override these per cell.
        StyleFunctionFactory styleFunctionFactory = definition.getStyleFunctionFactory();
        StyleFunction titleStyleFunction = styleFunctionFactory.getTitleStyleFunction();
        StyleFunction headerStyleFunction = styleFunctionFactory.getHeaderStyleFunction();
        StyleFunction dataStyleFunction = styleFunctionFactory.getDataStyleFunction();
        //创建工作表
        SXSSFSheet sheet = StringUtils.isEmpty(definition.getSheetName()) ?
                workbook.createSheet() :
                workbook.createSheet(definition.getSheetName() + (sheetIndex == 0 ? "" : "(" + (sheetIndex + 1) + ")"));
        //写入标题
        writeTitle(sheet, definition.getTitle(), titleStyleFunction.apply(workbook));
        //写入表头信息
        writeHeader(workbook, sheet, definition.getLabels(), headerStyleFunction.apply(workbook), definition.getHeaderBeginRowIndex(), definition.getHeaderHeight());
        //写入表格数据
        writeData(workbook, sheet, definition.getProperties(), dataStyleFunction.apply(workbook), dataList, definition.getDataBeginRowIndex());
    }

    /**
     * 写入标题
     * @param sheet
     * @param definition
     * @param cellStyle
     */
    private static void writeTitle(Sheet sheet, TitleDefinition definition, CellStyle cellStyle) {
        // With no title definition, row 0 is left untouched. The header and data start at the row
        // indexes given by the definition.
        if (definition != null) {
            //创建标题行
            Row titleRow = sheet.createRow(0);
            //创建标题单元格
            Cell cell = titleRow.createCell(0);
            //设置标题值
            cell.setCellValue(definition.getName());
            //设置标题样式
            cell.setCellStyle(cellStyle);
            //合并标题（单个单元格无需合并）
            if (definition.getHeight() > 1 || definition.getWidth() > 1) {
                // The merge spans height rows and width columns from A1. For example, height 2 and
                // width 5 merges rows 0–1 across columns 0–4.
                sheet.addMergedRegion(new CellRangeAddress(0, definition.getHeight() - 1, 0, definition.getWidth() - 1));
            }
        }
    }

    /**
     * 写入表头信息
     * @param workbook
     * @param sheet
     * @param definitions
     * @param cellStyle
     */
    private static void writeHeader(SXSSFWorkbook workbook, Sheet sheet, List<LabelDefinition> definitions, CellStyle cellStyle, int rowIndex, int headerHeight) {
        //创建标签头部行
        IntStream.range(0, headerHeight).forEach(index -> sheet.createRow(rowIndex + index));
        //写入表头
        writeLabels(workbook, sheet, definitions, cellStyle, rowIndex, rowIndex + headerHeight, 0);
    }

    /**
     * 写入标签
     * @param workbook
     * @param sheet
     * @param definitions
     * @param cellStyle
     * @param rowIndex
     * @param endRowIndex
     * @param cellIndex
     */
    private static void writeLabels(SXSSFWorkbook workbook, Sheet sheet, List<LabelDefinition> definitions, CellStyle cellStyle, int rowIndex, int endRowIndex, int cellIndex) {
        // Builds the header tree recursively. Each level of children sits one row lower, and
        // cellIndex moves right by each label's width. A parent's width therefore has to cover all
        // of its children's columns for the next sibling to line up.
        if (!CollectionUtils.isEmpty(definitions)) {
            for (LabelDefinition definition : definitions) {
                //创建表头单元格
                Cell cell = sheet.getRow(rowIndex).createCell(cellIndex);
                //设置标题值
                cell.setCellValue(definition.isRequired() ? "*" + definition.getName() : definition.getName());
                //设置标题样式
                cell.setCellStyle(definition.getStyleFunction() == null ? cellStyle : definition.getStyleFunction().apply(workbook));
                // A leaf label stretches down to the last header row, while a parent spans its
                // width on its own row and hands the rows below to its children.
                if (CollectionUtils.isEmpty(definition.getChildren())) {
                    //如果没有子标签，则合并单元格
                    if (endRowIndex > rowIndex + 1) {
                        // For example, with header rows 1–2 (endRowIndex 3), a leaf at row 1,
                        // column 0 merges rows 1–2 in column 0. A leaf on row 2 needs no merge.
                        sheet.addMergedRegion(new CellRangeAddress(rowIndex, endRowIndex - 1, cellIndex, cellIndex));
                    }
                } else {
                    //合并表头（只有一列时无需合并）
                    if (definition.getWidth() > 1) {
                        // For example, a parent of width 2 at column 1 merges row 1, columns 1–2,
                        // and its children then go to row 2, columns 1 and 2.
                        sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, cellIndex, cellIndex + definition.getWidth() - 1));
                    }
                    //写入子标签
                    writeLabels(workbook, sheet, definition.getChildren(), cellStyle, rowIndex + 1, endRowIndex, cellIndex);
                }
                //下标累加
                cellIndex += definition.getWidth();
            }
        }
    }

    /**
     * 写入数据
     * @param workbook
     * @param sheet
     * @param definitions
     * @param cellStyle
     * @param dataList
     * @param rowIndex
     */
    private static void writeData(SXSSFWorkbook workbook, Sheet sheet, List<PropertyDefinition> definitions, CellStyle cellStyle, List<?> dataList, int rowIndex) {
        // Rows are placed contiguously from rowIndex, with one cell per property in definition
        // order. An empty or null list writes nothing.
        if (!CollectionUtils.isEmpty(dataList)) {
            IntStream.range(0, dataList.size())
                    .forEach(dataIndex -> {
                        // Each property name is read by reflection from the row object, so the
                        // names must match fields of the exported objects.
                        Object data = dataList.get(dataIndex);
                        //创建行
                        Row row = sheet.createRow(rowIndex + dataIndex);
                        //遍历属性定义
                        IntStream.range(0, definitions.size())
                                .forEach(cellIndex -> {
                                    PropertyDefinition definition = definitions.get(cellIndex);
                                    //创建单元格
                                    Cell cell = row.createCell(cellIndex);
                                    //通过反射获取数据的值
                                    Object value = ReflectUtils.getFieldValueWithName(data, definition.getName());
                                    // The per-property style function receives the raw value
                                    // before any value conversion, so a style can depend on the
                                    // original data, for example the sign of a number.
                                    if (definition.getStyleFunction() != null) {
                                        //获取当前单元格样式
                                        cell.setCellStyle(definition.getStyleFunction().apply(workbook, value));
                                    } else {
                                        cell.setCellStyle(cellStyle);
                                    }
                                    // The value function runs after styling and its result is what
                                    // gets written.
                                    if (definition.getValueFunction() != null) {
                                        //对值进行转换
                                        value = definition.getValueFunction().apply(value);
                                    }
                                    // Every value becomes a text cell through String.valueOf, so
                                    // 3.5 is written as the string "3.5" and null becomes an empty
                                    // string.
                                    cell.setCellValue(value == null ? "" : String.valueOf(value));
                                });
                    });
        }
    }

    /**
     * 关闭输出流
     * @param workbook
     * @param out
     */
    private static void closeOutputStream(SXSSFWorkbook workbook, OutputStream out) {
        // The workbook is closed before the stream. dispose runs in finally, so the streaming temp
        // files are deleted even when closing throws.
        try {
            workbook.close();
            out.close();
        } catch (IOException e) {
            throw new ExportException("关闭输出流异常", e);
        } finally {
            //临时文件处理
            workbook.dispose();
        }
    }

    /**
     * 根据List对象集合批量导出EXCEL
     * @param response
     * @param fileName
     * @param dataList
     * @param definitions
     */
    public static void batchExport(HttpServletResponse response, String fileName, List<List<?>> dataList, List<ExportDefinition> definitions) {
        // Uses the same response setup as the single export, so several definitions become sheets
        // of one xlsx download.
        setResponse(response, fileName, "xlsx", true);
        try {
            batchExport(response.getOutputStream(), dataList, definitions);
        } catch (IOException e) {
            throw new ExportException("获取response对象的输出流异常", e);
        }
    }

    /**
     * 根据List对象集合批量导出EXCEL
     * @param outputStream
     * @param dataList
     * @param definitions
     */
    public static void batchExport(OutputStream outputStream, List<List<?>> dataList, List<ExportDefinition> definitions) {

        // At least one definition is required, because the first one supplies the window size and
        // compression for the shared workbook.
        if (CollectionUtils.isEmpty(definitions)) {
            throw new ExportException("导出定义对象不能未空");
        }
        // A non-null data list must pair each list with the definition at the same index. A null
        // data list skips writing, and an empty workbook is written.
        if (dataList != null && dataList.size() != definitions.size()) {
            throw new ExportException("导出数据与其导出定义未一一对应");
        }

        //创建工作簿
        SXSSFWorkbook workbook = new SXSSFWorkbook(definitions.get(0).getWindowSize());
        // Every definition still applies its own title, header and data layout and sheet name.
        // Only the workbook settings come from the first definition.
        workbook.setCompressTempFiles(definitions.get(0).isCompress());
        //遍历下标写入工作簿
        if (!CollectionUtils.isEmpty(dataList)) {
            // Each list is written through the same sheet-splitting path as a single export,
            // appending its sheets after those already created.
            IntStream.range(0, dataList.size())
                    .forEach(index -> writeWorkbook(workbook, dataList.get(index), definitions.get(index)));
        }

        try {
            workbook.write(outputStream);
        } catch (IOException e) {
            throw new ExportException("导出excel异常", e);
        } finally {
            closeOutputStream(workbook, outputStream);
        }
    }

    /**
     * 导出excel压缩包
     * @param response
     * @param fileName
     * @param dataList
     * @param definition
     */
    public static void packageExport(HttpServletResponse response, String fileName, List<?> dataList, ExportDefinition definition) {
        // The zip suffix gives a .zip download whose content type is the zip type.
        setResponse(response, fileName, "zip", true);
        try {
            packageExport(response.getOutputStream(), dataList, definition);
        } catch (IOException e) {
            throw new ExportException("获取response对象的输出流异常", e);
        }
    }

    /**
     * 导出excel压缩包
     * @param outputStream
     * @param dataList
     * @param definition
     */
    public static void packageExport(OutputStream outputStream, List<?> dataList, ExportDefinition definition) {
        // Each package holds packageSize rows from the list and becomes its own entry in the zip.
        if (definition == null) {
            throw new ExportException("导出定义对象不能未空");
        }
        //创建zip输出流
        ZipOutputStream zipOutputStream =
                new ZipOutputStream(new BufferedOutputStream(outputStream));
        //数据不为空
        if (!CollectionUtils.isEmpty(dataList)) {
            //判断要生成的excel的个数
            int excelNumber = dataList.size() % definition.getPackageSize() == 0 ?
                    dataList.size() / definition.getPackageSize() : dataList.size() / definition.getPackageSize() + 1;
            // The entry count is the ceiling of size / packageSize. For example, 25 rows with
            // packageSize 10 gives part1.xlsx, part2.xlsx and part3.xlsx with 10, 10 and 5 rows.
            // An empty list gives a zip with no entries.
            IntStream.range(0, excelNumber)
                    .forEach(index -> {
                        //创建entry
                        ZipEntry zipEntry = new ZipEntry(String.format("part%s.xlsx", index + 1));
                        try {
                            zipOutputStream.putNextEntry(zipEntry);
                        } catch (IOException e) {
                            throw new ExportException("新建entry异常", e);
                        }
                        //遍历下标，创建工作簿
                        SXSSFWorkbook workbook = createWorkbook(dataList.stream().skip(index * definition.getPackageSize()).limit(definition.getPackageSize()).collect(Collectors.toList()), definition);
                        // The workbook is written inside the open entry, so the entry must be
                        // opened first and closed only after this write.
                        try {
                            workbook.write(zipOutputStream);
                        } catch (IOException e) {
                            // On a write failure, the workbook and the zip stream are closed and
                            // the temp files are removed before the error propagates.
                            closeOutputStream(workbook, zipOutputStream);
                            throw new ExportException("写入输出流异常", e);
                        }
                        try {
                            // Closing and disposing after each entry frees the workbook's memory
                            // and temp files before the next part is built.
                            workbook.close();
                        } catch (IOException e) {
                            throw new ExportException("关闭工作簿异常", e);
                        }
                        //临时文件处理
                        workbook.dispose();

                        try {
                            zipOutputStream.closeEntry();
                        } catch (IOException e) {
                            throw new ExportException("关闭entry异常", e);
                        }
                    });
        }
        // Closing the zip stream writes the zip's central directory, so the archive is complete
        // only after this call.
        try {
            zipOutputStream.close();
            outputStream.close();
        } catch (IOException e) {
            throw new ExportException("关闭输出流异常", e);
        }
    }

    /**
     * 创建工作簿
     * @param dataList
     * @param definition
     * @return
     */
    private static SXSSFWorkbook createWorkbook(List<?> dataList, ExportDefinition definition) {
        // The workbook is returned open. The caller must write, close and dispose it.
        SXSSFWorkbook workbook = new SXSSFWorkbook(definition.getWindowSize());
        workbook.setCompressTempFiles(definition.isCompress());
        writeWorkbook(workbook, dataList, definition);
        return workbook;
    }

    /**
     * 根据模板导出excel
     * @param response
     * @param fileName
     * @param templatePath
     * @param model
     */
    public static void exportByTemplate(HttpServletResponse response, String fileName, String templatePath, Map<String, Object> model) {
        // With stream false, the download is labelled with the xlsx spreadsheet content type
        // instead of a generic binary stream.
        setResponse(response, fileName, "xlsx", false);
        try {
            exportByTemplate(response.getOutputStream(), templatePath, model);
        } catch (IOException e) {
            throw new ExportException("获取response对象的输出流异常", e);
        }
    }

    /**
     * 根据模板导出excel
     * @param outputStream
     * @param templatePath
     * @param model
     */
    public static void exportByTemplate(OutputStream outputStream, String templatePath, Map<String, Object> model) {
        //创建空白上下文
        Context context = new Context();
        //判断数据模型是否为空
        if (model != null && model.size() > 0) {
            // Each model entry becomes a JXLS context variable under its key, which template
            // expressions can reference.
            model.forEach(context::putVar);
        }
        //获取模板地址，也可位于jar包内
        URL path = ExcelExportUtils.class.getClassLoader().getResource(templatePath);
        // The template path is resolved through the class loader as a classpath resource, which
        // may sit inside a jar. A missing resource yields null here.
        if (path == null) {
            throw new ExportException(String.format("找不到excel模板，templatePath：%s", templatePath));
        }

        InputStream inputStream;
        try {
            // Opening is kept separate so that a missing or unreadable template gives its own
            // error, which includes the resolved URL.
            inputStream = path.openStream();
        } catch (IOException e) {
            throw new ExportException(String.format("找不到excel模板，模板地址：%s", path), e);
        }
        // The template stream is closed once the template is processed.
        try (InputStream template = inputStream) {
            // JXLS reads the template, evaluates it against the context and writes the result. The
            // output stream is not closed here.
            JxlsHelper.getInstance().processTemplate(template, outputStream, context);
        } catch (IOException e) {
            throw new ExportException("导出excel模板异常", e);
        }
    }

    /**
     * 设置Response对象
     * @param response
     * @param fileName
     * @param fileSuffix
     * @param stream
     */
    private static void setResponse(HttpServletResponse response, String fileName, String fileSuffix, boolean stream) {
        //对文件名进行编码
        if (!StringUtils.isEmpty(fileName)) {
            // The name is URL-encoded as UTF-8 so that non-ASCII characters can travel in the
            // header.
            try {
                fileName = URLEncoder.encode(fileName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LOGGER.error(String.format("字符编码格式转换异常，原字符：%s", fileName));
                fileName = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            }
        }
        //设置内容处置方式
        response.setHeader("Content-Disposition", String.format("attachment;filename=%s.%s", fileName, fileSuffix));
        // For the zip suffix, the zip content type is used whether or not stream is set. Only xlsx
        // switches between a generic binary stream and the spreadsheet type.
        if (stream) {
            //设置内容类型为流
            response.setContentType("xlsx".equals(fileSuffix) ? "application/octet-stream; charset=utf-8" : "application/x-zip-compressed; charset=utf-8");
        } else {
            //设置内容类型为Excel
            response.setContentType("xlsx".equals(fileSuffix) ? "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet; charset=utf-8" : "application/x-zip-compressed; charset=utf-8");
        }
        //设置字符编码方式
        response.setCharacterEncoding("utf-8");
    }

    /**
     * 导出excel
     * @param response
     * @param fileName
     * @param queryModel
     * @param definition
     */
    public static void export(HttpServletResponse response, String fileName, QueryModel queryModel, ExportDefinition definition) {
        // Same response setup as the list export, but the rows come from repeated calls to the
        // query model's function.
        setResponse(response, fileName, "xlsx", true);
        try {
            export(response.getOutputStream(), queryModel, definition);
        } catch (IOException e) {
            throw new ExportException("获取response对象的输出流异常", e);
        }
    }

    /**
     * 导出excel
     * @param outputStream
     * @param queryModel
     * @param definition
     */
    public static void export(OutputStream outputStream, QueryModel queryModel, ExportDefinition definition) {
        // Both the query model and the definition must be present before any workbook or temp file
        // is created.
        if (queryModel == null) {
            throw new ExportException("查询模型对象不能为空");
        }
        if (definition == null) {
            throw new ExportException("导出定义对象不能未空");
        }
        //创建工作簿
        SXSSFWorkbook workbook = new SXSSFWorkbook(definition.getWindowSize());
        //判断是否压缩临时文件
        workbook.setCompressTempFiles(definition.isCompress());
        //写入工作簿
        writeSheets(workbook, definition, queryModel, 0);
        //写入至输出流
        try {
            // All sheets, including any added recursively by writeSheets, are written in a single
            // pass.
            workbook.write(outputStream);
        } catch (IOException e) {
            throw new ExportException("写入输出流异常", e);
        } finally {
            // Also runs when writing fails, so the stream is closed and the temp files are deleted
            // in either case.
            closeOutputStream(workbook, outputStream);
        }
    }

    /**
     * 写入工作簿
     * @param workbook
     * @param definition
     * @param queryModel
     * @param sheetIndex
     */
    private static void writeSheets(SXSSFWorkbook workbook, ExportDefinition definition, QueryModel queryModel, int sheetIndex) {
        // Sheet k is named with the suffix (k+1) after the first, for example "Report",
        // "Report(2)", "Report(3)". The title, header and data go on in rising row order, which a
        // streaming sheet needs once rows have been flushed.
        StyleFunctionFactory styleFunctionFactory = definition.getStyleFunctionFactory();
        StyleFunction titleStyleFunction = styleFunctionFactory.getTitleStyleFunction();
        StyleFunction headerStyleFunction = styleFunctionFactory.getHeaderStyleFunction();
        //创建工作表
        SXSSFSheet sheet = StringUtils.isEmpty(definition.getSheetName()) ?
                workbook.createSheet() :
                workbook.createSheet(definition.getSheetName() + (sheetIndex == 0 ? "" : "(" + (sheetIndex + 1) + ")"));
        //写入标题
        writeTitle(sheet, definition.getTitle(), titleStyleFunction.apply(workbook));
        //写入表头信息
        writeHeader(workbook, sheet, definition.getLabels(), headerStyleFunction.apply(workbook), definition.getHeaderBeginRowIndex(), definition.getHeaderHeight());
        //写入表格数据
        int sheetSize = SpreadsheetVersion.EXCEL2007.getMaxRows() - definition.getDataBeginRowIndex();
        // Pages per sheet is a floor division. For example, with dataBeginRowIndex 2 and pageSize
        // 1000, this is 1048574 / 1000 = 1048 pages, or up to 1,048,000 data rows per sheet.
        int queryNumber = sheetSize / queryModel.getPageQuery().getPageSize();
        // The same pageQuery object is shared across every page and sheet, so its id carries over
        // to the next sheet.
        writeQueryData(workbook, sheet, definition, queryModel, queryNumber, sheetIndex);
    }

    /**
     * 写入查询数据
     * @param workbook
     * @param sheet
     * @param definition
     * @param queryModel
     * @param queryNumber
     * @param sheetIndex
     */
    private static void writeQueryData(SXSSFWorkbook workbook, SXSSFSheet sheet, ExportDefinition definition, QueryModel queryModel, int queryNumber, int sheetIndex) {
        //获取数据分页模型
        PageQuery pageQuery = queryModel.getPageQuery();
        //遍历查询次数
        for (int i = 0; i < queryNumber; ++i) {
            //查询当前页数据
            List<?> dataList = queryModel.getQueryFunction().apply(pageQuery);
            //如果查询结果为空，跳出循环
            if (CollectionUtils.isEmpty(dataList)) {
                // An empty page ends the export, and no further sheets are created.
                break;
            }
            //写入表格数据
            writeData(workbook, sheet, definition.getProperties(), definition.getStyleFunctionFactory().getDataStyleFunction().apply(workbook), dataList, definition.getDataBeginRowIndex() + i * pageQuery.getPageSize());
            //设置查询标识
            pageQuery.setId((Long) ReflectUtils.getFieldValueWithName(dataList.get(dataList.size() - 1), pageQuery.getIdName()));
            //当查询结果数量小于每页数量时
            if (dataList.size() != pageQuery.getPageSize()) {
                // Page i lands at dataBeginRowIndex + i * pageSize. There are no gaps because only
                // a full page lets the loop continue. Before this check, the pageQuery id was set
                // from the last row's id field, cast to Long, so the next query call can continue
                // after that row. A short page, for example 300 rows with pageSize 1000, is the
                // final one.
                break;
            }
            //当最后一次查询时
            if (i == queryNumber - 1) {
                // When the last page allowed on this sheet is full, a new sheet is started
                // recursively with the next index. The recursion depth grows by one for each
                // sheet.
                writeSheets(workbook, definition, queryModel, sheetIndex + 1);
            }
        }
    }
}
