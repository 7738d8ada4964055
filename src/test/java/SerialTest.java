/*
 * Runs the serial jobs against a device process that is started before each test and stopped after
 * it, sharing MainTest's single window. connect() rescans, picks the device's port, clicks Connect
 * and waits until the handshake's last reply has put radio B on antenna 2. clickPanel sends a
 * click straight to the antenna panel, as a user would. After each test, any open connection is
 * closed through the Connect button before the process is killed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jssc.SerialPortException;

/** The serial jobs, against the device stand-in stubs/device.py, started afresh for each test. */
public class SerialTest {

    static final String PORT = "/dev/ttyUSB97";
    Process device;

    @Before
    public void startDevice() throws Exception {
        MainTest.window();
        // The script is looked up under the basedir property, or under the parent directory when
        // that property is unset.
        File script = new File(System.getProperty("basedir", ".."), "stubs/device.py");
        // Output and errors go to device.log, so the process never stalls on a full, unread pipe.
        device = new ProcessBuilder("python3", script.getPath(), PORT).redirectErrorStream(true)
                .redirectOutput(new File("device.log")).start();
        // The port path appears only once the process has created it, so scanning before then
        // would miss it.
        await(() -> new File(PORT).exists());
    }

    @After
    public void stopDevice() throws Exception {
        // Clicking the button returns Main to its disconnected state before the device goes away.
        if (Main.flagConnection) {
            MainTest.edt(() -> Main.buttonConnect.doClick());
        }
        device.destroy();
        // Waiting for the process to end keeps the next test's process from starting while this
        // one still holds the port.
        device.waitFor();
    }

    static void await(BooleanSupplier condition) throws Exception {
        // The condition is polled up to 100 times at 50 ms, about five seconds, and then asserted
        // once more, so a condition that stays false fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Scan, choose the stand-in's port, Connect, and wait for the last reply of the handshake. */
    static void connect() throws Exception {
        // Flag B2 is cleared first, so the wait below can only end on replies from this
        // connection.
        Graphica.resetB();
        MainTest.edt(() -> {
            Main.buttonRescan.doClick();
            MainTest.window.comboBoxPorts.setSelectedItem(PORT);
            Main.buttonConnect.doClick();
        });
        // The status is read straight after the click, so Connect must set it within its own click
        // handling.
        assertEquals("Connected", Main.info.getText());
        await(() -> Graphica.flagB2On);
    }

    static void clickPanel(int x, int y) throws Exception {
        MainTest.edt(() -> MainTest.window.antennaPanel.dispatchEvent(new MouseEvent(MainTest.window.antennaPanel,
                MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    @Test
    public void scanListsTheDevicePort() throws Exception {
        MainTest.edt(() -> Main.buttonRescan.doClick());
        assertEquals("COM FOUND", Main.info.getText());
        boolean listed = false;
        for (int i = 0; i < MainTest.window.comboBoxPorts.getItemCount(); i++) {
            listed |= PORT.equals(MainTest.window.comboBoxPorts.getItemAt(i));
        }
        assertTrue(listed);
    }

    @Test
    public void connectTakesTheDeviceLayoutAndRadiosAndDisconnectClosesThePort() throws Exception {
        // A reversed layout would collide with the device's if its boxes were not cleared first.
        MainTest.edt(() -> {
            // NA runs before the reversed layout (antenna d + 1 gets band 8 − d) is set, so it
            // collides with nothing.
            MainTest.window.NA();
            for (int d = 0; d < 8; d++) {
                MainTest.bands[d].setSelectedIndex(8 - d);
            }
        });
        connect();
        for (int d = 0; d < 8; d++) {
            assertEquals(d + 1, MainTest.bands[d].getSelectedIndex());
        }
        assertTrue(Graphica.flagA1On && Graphica.flagB2On && !Graphica.flagA2On);
        // A layout reply cut short leaves the bands as they are.
        MainTest.edt(() -> {
            // A layout reply shorter than eight band digits is fed to SET by hand.
            Main.set = "D123";
            MainTest.window.SET();
        });
        assertEquals(8, Main.Band8.getSelectedIndex());
        // While connected, neither the port box nor Rescan can be used.
        assertTrue(!MainTest.window.comboBoxPorts.isEnabled() && !Main.buttonRescan.isEnabled());

        MainTest.edt(() -> Main.buttonConnect.doClick());
        assertEquals("Disconnect", Main.info.getText());
        assertEquals("Connect", Main.buttonConnect.getText());
        assertTrue(MainTest.window.comboBoxPorts.isEnabled() && Main.buttonRescan.isEnabled());

        // With the device gone, Connect fails and the window stays disconnected.
        stopDevice();
        MainTest.edt(() -> Main.buttonConnect.doClick());
        assertEquals(SerialPortException.TYPE_PORT_NOT_FOUND, Main.info.getText());
        assertFalse(Main.flagConnection);
        assertEquals("Connect", Main.buttonConnect.getText());
    }

    @Test
    public void programmSendsTheBandsWhichTheDeviceKeeps() throws Exception {
        // Before any connection, Programm fails and leaves the editor as it is.
        MainTest.edt(() -> {
            Main.buttonSettings.doClick();
            // Programm is clicked with settings open but no connection.
            Main.buttonSend.doClick();
        });
        assertEquals("Programm fail", Main.info.getText());
        // Band1 still being enabled shows that the editor stayed open after the failure.
        assertTrue(Main.Band1.isEnabled());
        MainTest.edt(() -> Main.buttonSettings.doClick());
        connect();
        MainTest.edt(() -> {
            Main.buttonSettings.doClick();
            MainTest.window.NA();
            Main.Band1.setSelectedIndex(3);
            Main.Band8.setSelectedIndex(9);
            Main.buttonSend.doClick();
        });
        // The command is P, then one band digit per antenna in order (3, six zeros, 9), then "!"
        // and CRLF.
        assertEquals("P30000009!\r\n", Main.strP);
        await(() -> "Programm complete".equals(Main.info.getText()));
        MainTest.edt(() -> {
            Main.buttonSettings.doClick();
            Main.buttonConnect.doClick();
            // onDefault overwrites the editor, so the bands seen after reconnecting can only come
            // from the device.
            MainTest.window.onDefault();
        });

        connect();
        assertEquals(3, Main.Band1.getSelectedIndex());
        assertEquals(0, Main.Band2.getSelectedIndex());
        assertEquals(9, Main.Band8.getSelectedIndex());
    }

    @Test
    public void clickingAnAntennaMovesTheRadioOnlyWhileConnected() throws Exception {
        connect();
        // A click at y 110 gives row (110 − 28) / 24 + 1 = 4, and x 210 lies in the A marker.
        clickPanel(210, 28 + 3 * 24 + 10);
        assertEquals(4, Graphica.A);
        await(() -> Graphica.flagA4On && !Graphica.flagA1On);
        // A click at y 158 gives row (158 − 28) / 24 + 1 = 6, and x 270 lies in the B marker.
        clickPanel(270, 28 + 5 * 24 + 10);
        await(() -> Graphica.flagB6On && !Graphica.flagB2On);

        MainTest.edt(() -> Main.buttonConnect.doClick());
        // With the connection closed, the click on row 7 is ignored and A stays 4.
        clickPanel(210, 28 + 6 * 24 + 10);
        assertEquals(4, Graphica.A);
    }
}
