/*
 * Runs a real HTTP round trip. It starts an embedded Jetty server whose servlet streams an export
 * into the response, fetches both downloads with HttpURLConnection, and checks the status, headers
 * and body. The /list path returns one workbook and every other path returns a zip of parts. It
 * reuses the example definition and the workbook helpers from ExcelExportUtilsTest.
 */
package com.ralreza.framework.export.excel.exports;

import com.ralreza.framework.export.example.ExportImportExample;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Sheet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExcelExportDownloadTest {

    /**
     * 以 /list 与 /package 提供两种下载
     */
    public static class DownloadServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) {
            if ("/list".equals(request.getPathInfo())) {
                ExcelExportUtils.export(response, "员工 名单", ExportImportExample.employees(), ExportImportExample.exportDefinition());
            } else {
                ExcelExportUtils.packageExport(response, "员工", ExportImportExample.employees(), ExportImportExample.exportDefinition());
            }
        }
    }

    @Test
    public void downloadsSetHeadersAndStreamTheFile() throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // Port 0 lets the operating system pick a free port; the real port is read from
        // getLocalPort after start.
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new DownloadServlet()), "/download/*");
        server.setHandler(context);
        server.start();
        try {
            String base = "http://127.0.0.1:" + connector.getLocalPort() + "/download/";

            HttpURLConnection list = (HttpURLConnection) URI.create(base + "list").toURL().openConnection();
            assertEquals(200, list.getResponseCode());
            // Checks the exact Content-Disposition value: an attachment with a percent-encoded
            // file name and the .xlsx suffix.
            assertEquals("attachment;filename=%E5%91%98%E5%B7%A5+%E5%90%8D%E5%8D%95.xlsx", list.getHeaderField("Content-Disposition"));
            assertTrue(list.getContentType().startsWith("application/octet-stream"));
            Sheet sheet = ExcelExportUtilsTest.open(ExcelExportUtilsTest.read(list.getInputStream())).getSheet("员工");
            // Row 4 is the first data row, after the title, a blank row and two header rows.
            assertEquals("张三", ExcelExportUtilsTest.text(sheet, 4, 1));

            HttpURLConnection zip = (HttpURLConnection) URI.create(base + "package").toURL().openConnection();
            assertEquals(200, zip.getResponseCode());
            assertEquals("attachment;filename=%E5%91%98%E5%B7%A5.zip", zip.getHeaderField("Content-Disposition"));
            assertTrue(zip.getContentType().startsWith("application/x-zip-compressed"));
            ZipInputStream parts = new ZipInputStream(zip.getInputStream());
            // The first zip entry is named part1.xlsx, so part numbering starts at one.
            assertEquals("part1.xlsx", parts.getNextEntry().getName());
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop();
        }
    }
}
