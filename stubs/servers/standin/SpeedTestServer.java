/*
 * Keeps one FTP server per process: start builds a new temporary home with a 10 MiB file and an
 * upload folder, then serves it anonymously on loopback, passive data included; stop clears the
 * handle so the next start rebuilds everything.
 */
package standin;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Collections;

/**
 * Stand-in for the speed test server ftp://speedtest.tele2.net/: Apache FtpServer on
 * 127.0.0.1:21, anonymous login with write permission, a generated 10 MiB /10MB.zip and a
 * writable /upload/.
 */
public class SpeedTestServer {
    private static FtpServer running;

    /** Starts the server unless it is running. */
    public static synchronized void start() throws Exception {
        if (running != null) {
            return;
        }
        File home = Files.createTempDirectory("speedtest").toFile();
        try (RandomAccessFile file = new RandomAccessFile(new File(home, "10MB.zip"), "rw")) {
            file.setLength(10 * 1024 * 1024);
        }
        new File(home, "upload").mkdir();

        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser anonymous = new BaseUser();
        anonymous.setName("anonymous");
        anonymous.setHomeDirectory(home.getPath());
        anonymous.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(anonymous);

        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        running = factory.createServer();
        running.start();
    }

    /** Stops the server, so that the next start starts it again. */
    public static synchronized void stop() {
        running.stop();
        running = null;
    }
}
