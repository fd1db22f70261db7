/*
 * Detects root access by running "which su" and reading its first output line. Any line means
 * true, while no output or any Throwable means false. On every path the process is destroyed
 * before the method returns.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class RootUtils {

    public static boolean isDeviceRooted() {
        String execOutput;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            // Blocks until the command prints a line or closes its output, which then gives null.
            execOutput = reader.readLine();
            if (execOutput != null) {
                if (process != null) {
                    process.destroy();
                }
                return true;
            } else {
                if (process != null) {
                    process.destroy();
                }
                return false;
            }
        } catch (Throwable localThrowable) {
            if (process != null) {
                process.destroy();
            }
            return false;
        }
    }

}
