/*
 * Runs commands in one shell and returns its standard output as a single string.
 */
package com.common.pos.api.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShellUtils {

    public static CommandResult execCommand(String command, boolean isRoot) {
        return execCommand(new String[]{command}, isRoot);
    }

    // Feeds the commands to su (root) or sh on its standard input and collects its standard output
    public static CommandResult execCommand(String[] commands, boolean isRoot) {
        List<String> lines = new ArrayList<>();
        try {
            Process process = new ProcessBuilder(isRoot ? "su" : "sh")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            OutputStream os = process.getOutputStream();
            for (String command : commands) {
                os.write((command + "\n").getBytes());
            }
            // The trailing exit lets the shell end once the commands are done, so the read loop
            // below reaches end of stream instead of blocking.
            os.write("exit\n".getBytes());
            os.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
            process.waitFor();
        } catch (Exception e) {
            // Any failure, such as su being absent, is printed and swallowed. The result then
            // holds whatever lines were read before it, possibly none.
            e.printStackTrace();
        }
        // Line terminators are stripped and the lines rejoined with \n, so a command with no
        // output gives an empty successMsg.
        return new CommandResult(String.join("\n", lines));
    }

    public static class CommandResult {
        public final String successMsg;

        public CommandResult(String successMsg) {
            this.successMsg = successMsg;
        }
    }
}
