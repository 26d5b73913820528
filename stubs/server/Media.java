// Stand-in for the app's server: draws the PNG pictures (icons, images, charts) and writes the
// MIDI tunes it serves, all computed from the request's id, name, code, period and size.
package server;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.imageio.ImageIO;
import javax.sound.midi.*;

final class Media {
    private static final int[] DAYS = {7, 7, 14, 30, 180, 365};
    private static final String[] PERIODS = {"1 tuần", "1 tuần", "2 tuần", "1 tháng", "6 tháng", "12 tháng"};

    private Media() {
    }

    /** A width or height parameter: 1..1024, or dflt when absent, 0 or not a number. */
    static int size(String v, int dflt) {
        try {
            int n = Integer.parseInt(v.trim());
            return n <= 0 ? dflt : Math.min(n, 1024);
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static Color hue(int seed, float s, float b) {
        return Color.getHSBColor(((seed & 0x7fffffff) % 360) / 360f, s, b);
    }

    private static Graphics2D open(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return g;
    }

    /** Centred text; on a machine without fonts the picture comes without it. */
    private static void text(Graphics2D g, String s, int cx, int cy, int px, Color c) {
        try {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, px)));
            FontMetrics fm = g.getFontMetrics();
            g.setColor(c);
            g.drawString(s, cx - fm.stringWidth(s) / 2, cy + fm.getAscent() / 2 - 1);
        } catch (Exception | Error e) {
            // no font: the text is left out
        }
    }

    private static byte[] png(BufferedImage img, Graphics2D g) throws IOException {
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A w x h icon: a rounded tile coloured from the id, with the name's first letter. */
    static byte[] icon(String id, String name, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = open(img);
        g.setColor(hue(id.hashCode() * 37, 0.7f, 0.85f));
        g.fillRoundRect(0, 0, w, h, w / 3, h / 3);
        g.setColor(Color.WHITE);
        g.drawRoundRect(1, 1, w - 3, h - 3, w / 3, h / 3);
        String letter = name.trim().length() == 0 ? id + " " : name.trim();
        text(g, letter.substring(0, 1).toUpperCase(), w / 2, h / 2, h * 3 / 5, Color.WHITE);
        return png(img, g);
    }

    /** A w x h picture for an image name: a gradient drawn from the name, and the name. */
    static byte[] picture(String name, int w, int h) throws IOException {
        int seed = name.hashCode();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = open(img);
        g.setPaint(new GradientPaint(0, 0, hue(seed, 0.35f, 1f), 0, h, hue(seed + 40, 0.6f, 0.7f)));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, w - 1, h - 1);
        text(g, name, w / 2, h / 2, Math.min(h / 4, 18), Color.BLACK);
        return png(img, g);
    }

    /** The closing prices of a code for a period (1-5: 1 and 2 weeks, 1, 6 and 12 months). */
    static double[] series(String code, int period) {
        int n = DAYS[period < 1 || period > 5 ? 0 : period];
        Random r = new Random(code.hashCode());
        double[] all = new double[365];
        double v = 20 + r.nextInt(100);
        for (int i = 0; i < all.length; i++) all[i] = v = Math.max(1, v * (1 + r.nextGaussian() * 0.02));
        double[] s = new double[n];
        System.arraycopy(all, all.length - n, s, 0, n);
        return s;
    }

    /** A w x h line chart of the series of a code for a period, green when it rose, red when it fell. */
    static byte[] chart(String code, int period, int w, int h) throws IOException {
        double[] s = series(code, period);
        double min = s[0], max = s[0];
        for (double d : s) {
            min = Math.min(min, d);
            max = Math.max(max, d);
        }
        max = Math.max(max, min + 1e-3);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = open(img);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        int top = Math.min(18, h / 5), bottom = h - 4, left = 4, right = w - 4;
        g.setColor(new Color(220, 220, 220));
        for (int i = 0; i <= 4; i++) g.drawLine(left, top + (bottom - top) * i / 4, right, top + (bottom - top) * i / 4);
        g.setColor(s[s.length - 1] >= s[0] ? new Color(0, 150, 0) : new Color(200, 0, 0));
        g.setStroke(new BasicStroke(Math.max(1, w / 160f)));
        for (int i = 1; i < s.length; i++) {
            int x0 = left + (right - left) * (i - 1) / (s.length - 1), x1 = left + (right - left) * i / (s.length - 1);
            g.drawLine(x0, bottom - (int) ((bottom - top) * (s[i - 1] - min) / (max - min)),
                    x1, bottom - (int) ((bottom - top) * (s[i] - min) / (max - min)));
        }
        g.setColor(Color.GRAY);
        g.drawRect(0, 0, w - 1, h - 1);
        String title = code + " " + PERIODS[period < 1 || period > 5 ? 0 : period] + String.format(" %.1f-%.1f", min, max);
        text(g, title, w / 2, top / 2 + 1, Math.max(8, top - 6), Color.BLACK);
        return png(img, g);
    }

    /** A short tune drawn from the seed: 16 notes of a pentatonic scale, 8 s, MIDI file type 0. */
    static byte[] tune(String seed) throws IOException {
        try {
            Random r = new Random(seed.hashCode());
            int[] scale = {60, 62, 64, 67, 69, 72, 74, 76};
            Sequence seq = new Sequence(Sequence.PPQ, 4);
            Track t = seq.createTrack();
            t.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, r.nextInt(8), 0), 0));
            for (int i = 0; i < 16; i++) {
                int note = scale[r.nextInt(scale.length)];
                t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, note, 90), i * 4L));
                t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, note, 0), i * 4L + 3));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            MidiSystem.write(seq, 0, out);
            return out.toByteArray();
        } catch (InvalidMidiDataException e) {
            throw new IOException(e.toString());
        }
    }
}
