// Example playing the platform's upgrade tool: before on each service, the SQL file's statements, after on each.
package kd.fi.aef.example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class UpgradeTool {
    /**
     * Every before and after hook gets these same fixed version and iteration strings.
     */
    private static final String VER = "1.0";
    private static final String ITERATION = "1";

    /** args: dbKey sqlFile [upgrade service class ...] */
    public static void main(String[] args) throws Exception {
        List<IUpgradeService> services = new ArrayList<>();
        // Arguments from index 2 on name service classes. Each must implement IUpgradeService and
        // have an accessible no-argument constructor, or main throws before any hook or SQL runs.
        for (int i = 2; i < args.length; i++) {
            services.add((IUpgradeService) Class.forName(args[i]).getDeclaredConstructor().newInstance());
        }
        for (IUpgradeService service : services) {
            // All before hooks finish before the SQL file runs. A failed result is only printed
            // and stops neither the SQL nor the after hooks.
            print(service, "before", service.beforeExecuteSqlWithResult(VER, ITERATION, args[0], args[1]));
        }
        runSqlFile(args[0], args[1]);
        System.out.println(args[1] + ": executed on " + args[0]);
        for (IUpgradeService service : services) {
            print(service, "after", service.afterExecuteSqlWithResult(VER, ITERATION, args[0], args[1]));
        }
    }

    public static void runSqlFile(String dbKey, String sqlFile) throws IOException {
        // A statement ends at a semicolon followed by optional whitespace and then a newline or
        // the end of the text. So x; newline y; gives x and y, while a semicolon in mid-line, as
        // in a;b, does not split.
        for (String statement : Files.readString(Path.of(sqlFile)).split(";\\s*(\\n|$)")) {
            if (!statement.isBlank()) {
                DB.execute(DBRoute.of(dbKey), statement);
            }
        }
    }

    private static void print(IUpgradeService service, String phase, UpgradeResult result) {
        // The error text is appended only when the result carries one.
        System.out.println(service.getClass().getName() + " " + phase + ": success=" + result.isSuccess()
                + (result.getErrorInfo() == null ? "" : ", errorInfo=" + result.getErrorInfo()));
    }
}
