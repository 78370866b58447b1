/*
 * Gives tests a fresh database and a text form of query results. reset wipes every object, creates
 * the module's tables from aef.sql and the platform's tables from platform.sql, and only then
 * loads the test's data file, which may insert into either. rows reads any query on the fi route
 * into one string for a single assertEquals.
 */
package kd.fi.aef.upgradeservice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.aef.example.UpgradeTool;

/**
 * 测试用：重建库表并载入数据文件，以文本读出查询结果
 */
public class TestDb {
    public static void reset(String dataFile) throws IOException {
        DB.execute(DBRoute.of("sys"), "drop all objects");
        UpgradeTool.runSqlFile("fi", "src/main/resources/sql/aef.sql");
        UpgradeTool.runSqlFile("sys", "stubs/resources/sql/platform.sql");
        UpgradeTool.runSqlFile("fi", dataFile);
    }

    /** rows joined by ',', columns by ':' */
    public static String rows(String sql) {
        return DB.query(DBRoute.of("fi"), sql, null, rs -> {
            List<String> rows = new ArrayList<>();
            while (rs.next()) {
                List<String> columns = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // A null column becomes the text null, and a query with no rows gives an empty
                    // string.
                    columns.add(rs.getString(i));
                }
                rows.add(String.join(":", columns));
            }
            return String.join(",", rows);
        });
    }
}
