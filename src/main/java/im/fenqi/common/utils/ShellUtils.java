/*
 * Runs one command in a new sh or su process by writing it to the shell's standard input, then
 * gathers exit code, standard output and standard error into a CommandResult. The call blocks
 * until the process ends, and the process and streams are always released in the finally block.
 */
package im.fenqi.common.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

/**
 * 执行 shell 命令
 */
public class ShellUtils {

    /**
     * 执行命令，等待结束
     *
     * @param command 命令
     * @param isRoot  是否以 su 执行
     * @return 退出码与输出；进程无法启动时 result 为 -1
     */
    public static CommandResult execCmd(String command, boolean isRoot) {
        // Stays -1 if anything throws before waitFor returns.
        int result = -1;
        Process process = null;
        DataOutputStream os = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        // Still null in the result when the process cannot be started.
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            os.write(command.getBytes());
            os.writeBytes("\n");
            // The trailing exit ends the shell after the command, so both output streams reach end
            // of stream and the read loops finish.
            os.writeBytes("exit\n");
            os.flush();

            successMsg = new StringBuilder();
            errorMsg = new StringBuilder();
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8"));
            String line;
            // Standard output is read to end before standard error is read; each line gets "\n"
            // back, so any non-empty output ends with a newline.
            while ((line = successResult.readLine()) != null) {
                successMsg.append(line).append("\n");
            }
            while ((line = errorResult.readLine()) != null) {
                errorMsg.append(line).append("\n");
            }
            // Output is already drained here, so waitFor only collects the exit code.
            result = process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeIO(os, successResult, errorResult);
            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(
                result,
                successMsg == null ? null : successMsg.toString(),
                errorMsg == null ? null : errorMsg.toString()
        );
    }

    /**
     * 命令执行结果
     */
    public static class CommandResult {
        /** 退出码，0 为成功 */
        public int result;
        /** 标准输出 */
        public String successMsg;
        /** 错误输出 */
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }
}
