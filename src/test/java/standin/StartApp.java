package standin;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import standin.server.GameServer;

/**
 * The start command (see README): starts the stand-in server, then the app's launcher activity
 * under Robolectric, and acts as the phone's screen and finger. After each step it prints the
 * screen and saves a PNG of it under target/screens; it reads commands from standard input:
 * tap ID|TEXT, type ID TEXT, menu ID, pick FILE (answers a request for a file), back, scroll, wait [SECONDS], open [LINK], fail PATH N STATUS, quit.
 * Run through JUnitCore, not by Surefire.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void server() {
        GameServer.startOnce();
    }

    @Test
    public void run() throws Exception {
        Phone phone = new Phone().launch(System.getProperty("tellatro.link"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        int step = 0;
        while (true) {
            File png = phone.screenshot(new File("target/screens/step-" + step++ + ".png"));
            System.out.print(phone.describe());
            System.out.println(png == null ? "" : "  (picture: " + png.getPath() + ")");
            System.out.print("> ");
            System.out.flush();
            String line = in.readLine();
            if (line == null || line.trim().equals("quit")) {
                return;
            }
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "tap":
                        phone.tap(line.trim().substring(4).trim());
                        break;
                    case "type":
                        phone.type(words[1], words.length > 2 ? words[2] : "");
                        break;
                    case "menu":
                        phone.menu(words[1]);
                        break;
                    case "back":
                        phone.back();
                        break;
                    case "scroll":
                        phone.scroll();
                        break;
                    case "pick":
                        phone.pick(line.trim().substring(5).trim());
                        break;
                    case "wait":
                        if (words.length > 1) {
                            // Lets the phone's clock run on, e.g. "wait 45" for a delayed retry.
                            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
                                    .idleFor(java.time.Duration.ofSeconds(Long.parseLong(words[1])));
                        }
                        phone.settle();
                        break;
                    case "open":
                        // The app opened again from its icon, or from a link in another app.
                        phone.launch(words.length > 1 ? words[1] : null);
                        break;
                    case "fail":
                        // The stand-in server fails the next N calls of a path: fail PATH N STATUS.
                        String[] failure = line.trim().split("\\s+");
                        GameServer.failNext(failure[1], Integer.parseInt(failure[2]), Integer.parseInt(failure[3]));
                        break;
                    default:
                        System.out.println("commands: tap ID|TEXT, type ID TEXT, menu ID, pick FILE, back, scroll, wait [SECONDS], open [LINK], fail PATH N STATUS, quit");
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
        }
    }
}
