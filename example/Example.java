// Example: the host's part for every job of the KCB client library, run against the server stand-in.
// From the project folder, as root:
//   mvn -B -q compile && stubs/kcb-server.sh java -Dkcb.server=10.213.0.2 -cp target/classes example/Example.java
import com.example.KcbFile;
import com.example.MAPI;
import com.example.MDDNS;
import com.example.MKCB;
import com.example.MKCC;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class Example {
    static volatile boolean heartbeat = false;

    public static void main(String[] args) throws Exception {
        String server = System.getProperty("kcb.server");
        MAPI.MessageListener((length, data) -> {
            // Any message whose first byte is 'B' sets the flag for good.
            heartbeat |= data[0] == 'B';
            System.out.println("  message " + Arrays.toString(Arrays.copyOf(data, length)));
        });
        MAPI.INITIALIZE("target/", server, 1900);       // debug records to the stand-in's log
        MDDNS.INITIALIZE("target/", "example");

        System.out.println("DDNS login, wrong password: " + MDDNS.DomainUserLogin("device01", "wrong"));
        System.out.println("DDNS login: " + MDDNS.DomainUserLogin("device01", "ddns123"));
        // Waits at most 100 × 100 ms, about ten seconds, and stops early once a 'B' message has
        // arrived.
        for (int i = 0; i < 100 && !heartbeat; i++) {
            Thread.sleep(100);
        }
        MDDNS.SetHeartBeatStart(0);

        System.out.println("verify code: " + MDDNS.GetVerifyCode("target/verify-code.txt"));
        // The whole file written by GetVerifyCode becomes the code, read as US-ASCII with no
        // trimming.
        String code = new String(Files.readAllBytes(Paths.get("target/verify-code.txt")), StandardCharsets.US_ASCII);
        System.out.println("management login, wrong code: " + MDDNS.ManageLoginServer("admin@kcb.com", "manage7", "00000"));
        System.out.println("management login, code " + code + ": " + MDDNS.ManageLoginServer("admin@kcb.com", "manage7", code));
        System.out.println("check login: " + MKCB.OPTION_Command(MKCC.cKBA_OPTN_CHECK_LOG, 0, 0, null, new byte[1462]));

        for (String name : new String[] {"README.md", "pom.xml", "no-such-file"}) {
            // For "README.md" this gives 28 + 9 = 37 bytes, with the name starting at byte 28.
            byte[] request = new byte[28 + name.length()];  // login flag, selid, file number, name
            request[18] = 1;
            MAPI.STRING_BUFF8(name, 28, request);
            String copy = "target/" + name + ".kcb";
            // Deleting any earlier copy makes the length printed below count only this download;
            // File.length gives 0 when no file was written.
            new File(copy).delete();
            int[] state = new int[12];
            int answer;
            // Each pass passes state[10] and state[9] back in, starting from 0 and 0, and repeats
            // until a call returns nonzero or state[10] reaches state[9].
            do {
                answer = new KcbFile().MReadFileFromSvr(request.length, 0, request, state[10], state[9], copy, server, state);
            } while (answer == 0 && state[10] < state[9]);
            System.out.println("download " + name + ": " + answer + ", " + new File(copy).length() + " bytes in " + copy);
        }

        // Brackets only the FileTest call, so the time printed covers that call alone.
        MAPI.CHECK_USE_TIME_START();
        System.out.println("file test: " + MAPI.FileTest());
        System.out.println("file test took " + MAPI.CHECK_USE_TIME_SHOW());
        System.exit(0);     // the client's threads never end
    }
}
