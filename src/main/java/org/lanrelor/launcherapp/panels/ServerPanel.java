package org.lanrelor.launcherapp.panels;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.lanrelor.launcherapp.Jetty;
import org.lanrelor.launcherapp.Utils;
import org.lanrelor.launcherapp.ui.CustomBitmapButton;

public class ServerPanel extends JPanel
{
    private JLabel lblBackground;

    private CustomBitmapButton btnOpenServer;

    private JLabel lblAppReady;

    private JLabel lblShowLogs;
    
    private JLabel lblBaseformOrg;

    private Pie pieProgress;

    private JLabel lblMessages;

    /**
     * Created on the startup thread in startServer; the open button reads its address and port,
     * and the button only acts after the timer has custom-enabled it, which happens after
     * jetty.start() returned.
     */
    private Jetty jetty;

    /**
     * Parsed with Float.parseFloat and compared to the string from Utils.checkLatestVersion, so it
     * must stay a plain decimal number.
     */
    private static final String APP_VERSION = "1.0";

    /**
     * Circular progress ring: a full disc in incompleteColor, a wedge in normalColor sized by
     * percentage, then a smaller disc in the panel's background color that hollows the center into
     * a 10-pixel ring.
     */
    public static class Pie extends JPanel
    {
        /**
         * Fraction done from 0.0 to 1.0; the wedge sweeps 360 times this value, so 0.5 draws half
         * the ring.
         */
        private Double percentage = 0.0;

        private Color incompleteColor = new Color(0x293d70);

        private Color normalColor = new Color(0x6699cc);

        /**
         * Overriding paint itself means only drawPie runs; JPanel's own background, border and
         * child painting are not done.
         */
        public void paint(Graphics g)
        {
            drawPie((Graphics2D) g, getBounds());
        }

        public Double getPercentage()
        {
            return percentage;
        }

        public void setPercentage(Double percentage)
        {
            this.percentage = percentage;
        }

        void drawPie(Graphics2D g, Rectangle area)
        {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // At exactly 1.0 the backing disc is skipped, since the wedge already covers the whole
            // circle.
            if (percentage != 1)
            {
                g.setColor(incompleteColor);
                g.fillArc(0, 0, (int) this.getSize().getWidth(), (int) this.getSize().getHeight(), 0, 360);
            }

            g.setColor(normalColor);
            // The wedge starts at 90 degrees, the top of the circle, and a positive extent sweeps
            // counterclockwise; e.g. 0.3 gives (int) (360 * 0.3) = 108 degrees.
            g.fillArc(0, 0, (int) this.getSize().getWidth(), (int) this.getSize().getHeight(), 90, (int) (360 * percentage));
            g.setColor(new Color(0x33));
            // Inset by 10 pixels on each side, so on the 124-pixel pie this disc is 104 pixels
            // across and leaves a 10-pixel ring.
            g.fillArc(10, 10, (int) this.getSize().getWidth() - 20, (int) this.getSize().getHeight() - 20, 0, 360);
        }
    }

    /**
     * Classpath resource with the bundled web application; startServer opens it twice because the
     * version check reads from the stream it is given.
     */
    private static final String WEBAPP_ZIP = "/webapp.zip";

    public ServerPanel()
    {
        // Null layout: every child is placed by explicit location and size on the 980 by 700
        // panel.
        setLayout(null);
        setSize(new Dimension(980, 700));
        setBackground(new Color(0x33));
        setOpaque(true);

        Image readyImage = Toolkit.getDefaultToolkit().getImage(
                WelcomePanel.class.getResource("/org/lanrelor/launcherapp/images/appReady.png"));
        lblAppReady = new JLabel(new ImageIcon(readyImage));
        // Sits at the center of the pie and button: its middle x is 535 + 30 = 565, the same as
        // 503 + 62 for the 124-pixel ring.
        lblAppReady.setLocation(new Point(535, 367));
        lblAppReady.setSize(new Dimension(60, 60));
        lblAppReady.setVisible(false);
        this.add(lblAppReady);

        btnOpenServer = new CustomBitmapButton(new String[] { "/org/lanrelor/launcherapp/images/btnOpenServer_Highlight.png",
                "/org/lanrelor/launcherapp/images/btnOpenServer.png", "/org/lanrelor/launcherapp/images/btnOpenServer_Pressed.png" }, 60, 60);
        btnOpenServer.setLocation(new Point(503, 334));
        btnOpenServer.setSize(new Dimension(124, 124));
        // Starts hidden and custom-disabled; the only place that enables and shows it is the timer
        // at the end of the startup sequence.
        btnOpenServer.setCustomEnabled(false);
        btnOpenServer.setVisible(false);
        btnOpenServer.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent actionEvent)
            {
                // Clicks are acted on only once the server is ready and the button custom-enabled.
                if (btnOpenServer.isCustomEnabled())
                {
                    Utils.openURL("http://" + jetty.getIPAddress() + ":" + jetty.getPort());
                }
            }
        });
        this.add(btnOpenServer);

        // Same location and size as the open button, so ring and button occupy one spot; the timer
        // hides the ring when it reveals the button.
        pieProgress = new Pie();
        pieProgress.setBackground(Color.green);
        pieProgress.setLocation(new Point(503, 334));
        pieProgress.setSize(new Dimension(124, 124));
        this.add(pieProgress);

        // Transparent FlowLayout holder that centers lblMessages horizontally inside its 532-pixel
        // width.
        JPanel panelTextCentering = new JPanel();
        panelTextCentering.setLayout(new FlowLayout());
        panelTextCentering.setLocation(new Point(298, 515));
        panelTextCentering.setSize(new Dimension(532, 72));
        panelTextCentering.setBackground(null);
        panelTextCentering.setOpaque(false);
        this.add(panelTextCentering);

        Image imgShowLogs = Toolkit.getDefaultToolkit().getImage(
                ServerPanel.class.getResource("/org/lanrelor/launcherapp/images/txtShowLogs.png"));
        lblShowLogs = new JLabel(new ImageIcon(imgShowLogs));
        lblShowLogs.setSize(new Dimension(80, 16));
        lblShowLogs.setLocation(new Point(286, 616));
        lblShowLogs.setForeground(Color.white);
        lblShowLogs.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lblShowLogs.addMouseListener(new LabelClickListener(new Runnable()
        {
            @Override
            public void run()
            {
                // Reveals log.txt in the system file browser; it is the same file the rolling
                // appender in startServer writes to.
                Utils.revealInFileNavigator(new File(Utils.logDir(), "log.txt"));
            }
        }));
        this.add(lblShowLogs);

        // Starts as an empty html document so addMessage has a closing html tag to strip even
        // before setMessage runs.
        lblMessages = new JLabel("<html></html>");
        lblMessages.setSize(new Dimension(532, 72));
        lblMessages.setVerticalAlignment(SwingConstants.TOP);
        lblMessages.setVerticalTextPosition(SwingConstants.TOP);
        lblMessages.setFont(new Font("Helvetica", Font.PLAIN, 18));

        panelTextCentering.add(lblMessages);

        // Has no text or icon: a transparent clickable area placed over the background image that
        // opens the site when clicked.
        lblBaseformOrg = new JLabel();
        lblBaseformOrg.setLocation(new Point(588, 613));
        lblBaseformOrg.setSize(new Dimension(120, 21));
        lblBaseformOrg.setBackground(null);
        lblBaseformOrg.setOpaque(false);
        lblBaseformOrg.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lblBaseformOrg.addMouseListener(new LabelClickListener(new Runnable()
        {
            @Override
            public void run()
            {
                Utils.openURL("http://www.lanrelor.org");
            }
        }));
        this.add(lblBaseformOrg);

        Image backgroundImg = Toolkit.getDefaultToolkit().getImage(
                ServerPanel.class.getResource("/org/lanrelor/launcherapp/images/bgWindow.png"));
        lblBackground = new JLabel(new ImageIcon(backgroundImg));
        lblBackground.setLocation(0, 0);
        lblBackground.setSize(980, 700);
        // Added last, so it is lowest in the z-order; Swing paints earlier-added children on top
        // of it.
        this.add(lblBackground);

        // startServer sleeps and does file and server work, so it runs off the event dispatch
        // thread and the constructor returns at once.
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                startServer();
            }
        });

        t.start();
    }

    void startServer()
    {
        final ServerPanel self = this;

        // This method runs on the background thread, so every UI change is posted with
        // invokeLater; the posted tasks run in the order they were queued.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                pieProgress.setPercentage(0.1);
                setMessage("<span style=\"color:#FFFFFF;\">" + "Startup...</html>");
                pieProgress.updateUI();
                self.updateUI();
            }
        });

        // Give the UI a second to paint
        try
        {
            Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        File webDir = Utils.webDir();
        // mkdirs on WEB-INF also creates webDir itself when it is missing.
        File webInfDir = new File(webDir, "WEB-INF");

        // Create these dirs if they don't exist..
        webInfDir.mkdirs();
        File logDir = Utils.logDir();
        logDir.mkdirs();

        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                pieProgress.setPercentage(0.3);
                setMessage("<span style=\"color:#FFFFFF;\">Creating loggers...</span>");
                pieProgress.updateUI();
                self.updateUI();
            }
        });

        final File outFile = new File(logDir, "log.txt");
        try
        {
            final Logger rootLogger = Logger.getRootLogger();
            // Clearing existing appenders makes the rolling file the root logger's only
            // destination; the WARN level drops info and debug messages.
            rootLogger.removeAllAppenders();
            rootLogger.setLevel(Level.WARN);
            RollingFileAppender rfp = new RollingFileAppender(new PatternLayout("%d{yyyy-MM-dd hh:mm:ss,SSS} %p - %m%n"),
                    outFile.getAbsolutePath(), true);
            // Rolls over at 1 MiB (1,048,576 bytes) and keeps up to three older files next to
            // log.txt.
            rfp.setMaximumFileSize(1024 * 1024);
            rfp.setMaxBackupIndex(3);
            rootLogger.addAppender(rfp);

            // Replaces stderr so printStackTrace output lands in log.txt: bytes collect in a
            // buffer and each newline sends the collected line to the root logger at ERROR level,
            // then empties the buffer.
            System.setErr(new PrintStream(new OutputStream()
            {
                StringBuffer line = new StringBuffer();

                @Override
                public void write(int byteValue) throws IOException
                {
                    if (byteValue == '\n')
                    {
                        // complete line: send it to log.
                        rootLogger.error(line);
                        line.delete(0, line.length());
                    }
                    else
                    {
                        line.append((char) byteValue);
                    }
                }
            }));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                pieProgress.setPercentage(0.5);
                setMessage("<span style=\"color:#FFFFFF;\">Checking application resources</span>");
                pieProgress.updateUI();
                self.updateUI();
            }
        });

        // A missing resource gives null; then extraction is skipped and the server starts on
        // whatever webDir already holds.
        InputStream zipis = ServerPanel.class.getResourceAsStream(WEBAPP_ZIP);
        if (zipis != null)
        {
            try
            {
                // When this returns false the zip is expanded into webDir; the check reads zipis,
                // so a fresh stream is opened for expandZip.
                if (!Utils.checkExpandedVersion(zipis, webDir))
                {

                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setMessage("<span style=\"color:#FFFFFF;\">Expanding application resources...</span>");
                            self.updateUI();
                        }
                    });
                    zipis = ServerPanel.class.getResourceAsStream(WEBAPP_ZIP);
                    Utils.expandZip(zipis, webDir);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                showFailure("Expanding the application failed.");
                // Returning here leaves the ring at 0.5, the server unstarted and the open button
                // hidden and disabled, with the failure text as the last message.
                return;
            }
        }

        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                pieProgress.setPercentage(0.8);
                setMessage("<span style=\"color:#FFFFFF;\">Starting Server...</span>");
                pieProgress.updateUI();
                self.updateUI();
            }
        });

        // Use port 0 so it will pick any (random) available port
        // Use 127.0.0.1 - which will resolve to "localhost"
        try
        {
            jetty = new Jetty(webDir, "127.0.0.1", 0);
            jetty.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // As with the expansion failure, the button stays hidden and the ring stops at 0.8.
            showFailure("The server could not start.");
            return;
        }

        // Logged at WARN because the root logger's level set above would discard anything lower.
        Logger.getRootLogger().warn("Server Start " + new Date().toString());
        SwingUtilities.invokeLater(new Runnable()
        {

            @Override
            public void run()
            {
                lblAppReady.setVisible(true);
                pieProgress.setPercentage(1.0);
                // Set here, before the version check can add its notice, so the notice is kept.
                setMessage("<span style=\"color:#FFFFFF;\">"
                        + "Running: click the arrow to open in your web browser.</span>");
                btnOpenServer.setCursor(new Cursor(Cursor.HAND_CURSOR));
                pieProgress.updateUI();
                self.updateUI();

                // One-shot: after 300 ms it stops itself, hides the check mark and the ring, and
                // shows the now-enabled open button in their place.
                Timer t = new Timer(300, new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        lblAppReady.setVisible(false);
                        pieProgress.setVisible(false);
                        ((Timer) e.getSource()).stop();
                        btnOpenServer.setCustomEnabled(true);
                        btnOpenServer.setVisible(true);
                        self.updateUI();
                    }
                });

                t.start();
            }
        });

        // Runs on the background thread after the ready state was queued, so the lookup does not
        // hold up the ready display.
        final String version = Utils.checkLatestVersion();
        if (version != null)
            try
            {
                // A version string that Float cannot parse throws NumberFormatException, caught
                // below, and no notice appears; e.g. a latest version of 1.1 is above 1.0 and adds
                // the notice.
                final Float latestVersion = Float.parseFloat(version);
                final Float currentVersion = Float.parseFloat(APP_VERSION);
                if (latestVersion > currentVersion)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            addMessage("<span style=\"color:#95c31e;\">"
                                    + "Attention: a new version available for download at baseform.org</span>");
                        }
                    });
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

    }

    /**
     * Shows why startup stopped; the stack trace has gone to stderr, which goes to the log file.
     */
    private void showFailure(final String msg)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // setMessage overwrites the label, so this replaces whatever progress message was
                // showing.
                setMessage("<span style=\"color:#FFFFFF;\">" + msg + " See the log file.</span>");
                updateUI();
            }
        });
    }

    void setMessage(String msg)
    {
        // Wrapping in html makes the JLabel render markup and wrap long text; addMessage depends
        // on the closing html tag added here.
        lblMessages.setText("<html>" + msg + "</html>");
    }

    void addMessage(String msg)
    {
        String tmpText = lblMessages.getText();
        // Removes the 7-character closing html tag, then appends a br line break, msg and a new
        // closing tag, so earlier messages stay above the new one; the label text must end with
        // that tag, as setMessage and the initial text ensure.
        tmpText = tmpText.substring(0, tmpText.length() - "</html>".length());
        tmpText = tmpText + "<br/>" + msg + "</html>";
        lblMessages.setText(tmpText);
    }

}
