import static java.awt.Color.decode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The antenna panel on top of the window, which is also its header: About, minimize and close.
 * Each of the eight rows shows the antenna's name, its band and a marker for radio A and one for
 * radio B, lit when the device reports that radio on that antenna.
 */
public class Graphica extends JPanel {

    // The antenna (1 to 8) last chosen by a click for radio A and for radio B.
    static int A, B;
    // The antenna that the device reports each radio on, set by Main.PortReader.
    static boolean flagA1On, flagA2On, flagA3On, flagA4On, flagA5On, flagA6On, flagA7On, flagA8On;
    static boolean flagB1On, flagB2On, flagB3On, flagB4On, flagB5On, flagB6On, flagB7On, flagB8On;

    JButton buttonClose = new JButton();
    Font myfont = new Font("Arial Unicode MS", Font.PLAIN, 12);

    public Graphica() {
        setSize(320, 220);
        setLayout(null);
        setBackground(decode(Main.colorBG));

        JButton[] header = new JButton[]{Main.buttonInfo, Main.buttonMinimize, buttonClose};
        String[] headerText = new String[]{"?", "_", "X"};
        for (int d = 0; d < header.length; d++) {
            add(header[d]);
            header[d].setText(headerText[d]);
            header[d].setFont(myfont);
            header[d].setMargin(new Insets(0, 0, 0, 0));
            header[d].setBackground(decode(Main.colorBG));
            header[d].setForeground(decode(Main.colorFG));
            header[d].setFocusable(false);
            header[d].setBounds(200 + (d * 40), 2, 40, 20);
        }

        buttonClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });

        // Rows are 24 px apart from y 28; the A marker spans x 200 to 240 and the B marker 260 to
        // 300. A click acts only while connected with settings closed.
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int n = (e.getY() - 28) / 24 + 1;
                if (!Main.flagConnection || !Main.flagWork || e.getY() < 28 || n > 8) {
                    return;
                }
                if (e.getX() >= 200 && e.getX() < 240) {
                    A = n;
                    Main.SendA();
                } else if (e.getX() >= 260 && e.getX() < 300) {
                    B = n;
                    Main.SendB();
                }
            }
        });

        // PortReader only sets the flags, and names and bands change in the settings, so the panel
        // repaints itself.
        new Timer(200, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                repaint();
            }
        }).start();
    }

    static void resetA() {
        flagA1On = flagA2On = flagA3On = flagA4On = flagA5On = flagA6On = flagA7On = flagA8On = false;
    }

    static void resetB() {
        flagB1On = flagB2On = flagB3On = flagB4On = flagB5On = flagB6On = flagB7On = flagB8On = false;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        JComboBox[] bands = new JComboBox[]{Main.Band1, Main.Band2, Main.Band3, Main.Band4,
                Main.Band5, Main.Band6, Main.Band7, Main.Band8};
        boolean[] onA = new boolean[]{flagA1On, flagA2On, flagA3On, flagA4On, flagA5On, flagA6On, flagA7On, flagA8On};
        boolean[] onB = new boolean[]{flagB1On, flagB2On, flagB3On, flagB4On, flagB5On, flagB6On, flagB7On, flagB8On};

        g.setFont(myfont);
        g.setColor(decode(Main.colorFG));
        g.drawString("2R Controller", 5, 17);
        for (int d = 0; d < bands.length; d++) {
            int y = 28 + (d * 24);
            g.setColor(decode(Main.colorFG));
            g.drawString((d + 1) + "", 5, y + 15);
            g.drawString(Main.aName[d].getText(), 20, y + 15);
            g.drawString(bands[d].getSelectedItem() + "", 120, y + 15);
            marker(g, 200, y, "A", onA[d]);
            marker(g, 260, y, "B", onB[d]);
        }
    }

    void marker(Graphics g, int x, int y, String radio, boolean on) {
        g.setColor(on ? Color.green : decode(Main.colorFG));
        if (on) {
            g.fillRoundRect(x, y, 40, 20, 8, 8);
            g.setColor(decode(Main.colorBG));
        } else {
            g.drawRoundRect(x, y, 40, 20, 8, 8);
        }
        g.drawString(radio, x + 16, y + 15);
    }
}
