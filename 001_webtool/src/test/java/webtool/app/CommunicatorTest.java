package webtool.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellelia.util.ParaSystem;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipFile;
import org.junit.Assume;
import org.junit.Test;
import webtool.gui.WSADPlugInInstaller;

/**
 * The IDE integration: the plug-in installer puts the plug-in of the shipped wsad.zip into
 * an IDE's directory and takes it out again; the IDE communicator runs the text commands
 * sent to its port in the application, which answers each as it answers a script command.
 */
public class CommunicatorTest {

  @Test(timeout = 60000)
  public void commandsRunInTheApplication() throws Exception {
    // the communicator listens on the local host's address: only where that is loopback
    Assume.assumeTrue(InetAddress.getLocalHost().isLoopbackAddress());
    WebtoolAppStartTest.embeddedApp();
    int port;
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = s.getLocalPort();
    }
    final int listenPort = port;
    Thread listener = new Thread(() -> {
      try {
        new Communicator(listenPort);
      } catch (IOException e) {
        // the port is taken
      }
    });
    listener.setDaemon(true);
    listener.start();

    final StringBuffer answers = new StringBuffer();
    WebtoolApp.pushMessageCollector(m -> answers.append(m.lookup("body")).append('\n'));
    try {
      String[] commands = {"echotime", "echotime", "nosuch"};
      for (int i = 0; i < commands.length; i++) {
        // one command at a time: each runs in a thread of its own
        send(listenPort, commands[i]);
        while (answers.length() == 0 || answers.toString().split("\n").length <= i) {
          Thread.sleep(50);
        }
      }
    } finally {
      WebtoolApp.popMessageCollector();
    }
    String text = answers.toString();
    assertEquals(text, 2, text.split("Current time: \\d+").length - 1);
    assertTrue(text, text.contains("Unknown command: nosuch\n"));
  }

  @Test
  public void plugInInstallsFromTheShippedArchiveAndUninstalls() throws Exception {
    WebtoolAppStartTest.embeddedApp();
    // the installer unpacks into the application's home, the install tree: here a copy holding its archive
    File home = new File("target/wsad-home").getAbsoluteFile();
    File eclipse = new File("target/wsad-ide/eclipse").getAbsoluteFile();
    home.mkdirs();
    eclipse.mkdirs();
    Files.copy(new File(System.getProperty("install.root"), "wsad.zip").toPath(), new File(home, "wsad.zip").toPath(),
        StandardCopyOption.REPLACE_EXISTING);
    Field installRoot = ParaSystem.class.getDeclaredField("installRoot");
    installRoot.setAccessible(true);
    Object old = installRoot.get(null);
    boolean registry = new File("/etc/WebSphere_Studio").exists();
    installRoot.set(null, home.getPath() + File.separator);
    try {
      // what the menu item runs with the directory chosen in its dialog
      Method install = WSADPlugInInstaller.class.getDeclaredMethod("install", String.class, boolean.class);
      install.setAccessible(true);
      assertTrue((Boolean) install.invoke(null, eclipse.getParent(), true));
      File link = new File(eclipse, "links/com.ellelia.melririx.link");
      File plugIn = new File(home, "eclipse/plugins/com.ellelia.melririx_1.0.0");
      assertEquals("path=" + home, new String(Files.readAllBytes(link.toPath()), StandardCharsets.UTF_8));
      assertEquals(home + "\n", new String(Files.readAllBytes(new File(plugIn, "install.root").toPath()), StandardCharsets.UTF_8));
      try (ZipFile docs = new ZipFile(new File(plugIn, "doc.zip"))) {
        String page = new String(docs.getInputStream(docs.getEntry("docs/index.html")).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("<code>" + home + "</code>"));
      }
      WSADPlugInInstaller.uninstall();
      assertFalse(link.exists());
    } finally {
      installRoot.set(null, old);
      if (!registry) { // the folders of the registration that the installer writes off Windows
        new File("/etc/WebSphere_Studio/2.0/extension").delete();
        new File("/etc/WebSphere_Studio/2.0").delete();
        new File("/etc/WebSphere_Studio").delete();
      }
    }
  }

  private static void send(int port, String command) throws Exception {
    for (int i = 0; ; i++) {
      try (Socket socket = new Socket(InetAddress.getLocalHost(), port)) {
        socket.getOutputStream().write(command.getBytes(StandardCharsets.UTF_8));
        return;
      } catch (java.net.ConnectException e) {
        if (i > 100) {
          throw e;
        }
        Thread.sleep(50);
      }
    }
  }
}
