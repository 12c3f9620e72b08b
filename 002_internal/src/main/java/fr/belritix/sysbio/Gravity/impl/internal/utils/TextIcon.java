/*
 * Swing Icon that draws a string in a set or inherited font and color, its size measured from the
 * owning component's font metrics.
 */
package fr.belritix.sysbio.Gravity.impl.internal.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * An icon that paints a text, such as a glyph of an icon font, sized from the component's font
 * metrics.
 */
public class TextIcon implements Icon {

	private JComponent _component;
	private String _text;
	private Font _font;
	private Color _foreground;

	public TextIcon(JComponent component, String text) {
		_component = component;
		_text = text;
	}

	/**
	 * The component's font until one is set.
	 */
	public Font getFont() {
		return _font == null ? _component.getFont() : _font;
	}

	public void setFont(Font font) {
		_font = font;
	}

	public void setForeground(Color foreground) {
		_foreground = foreground;
	}

	private FontMetrics metrics() {
		return _component.getFontMetrics(getFont());
	}

	@Override
	public int getIconWidth() {
		// Measured again on each call, so a later setFont changes the size.
		return metrics().stringWidth(_text);
	}

	@Override
	public int getIconHeight() {
		return metrics().getHeight();
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Works on a copy of the Graphics, so the hint, font and color set here do not leak to the
		// caller; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setFont(getFont());
		// With no color set, the painted component's foreground is used.
		g2.setColor(_foreground == null ? c.getForeground() : _foreground);
		// drawString places the baseline at its y, so the ascent is added to put the top of the
		// text at y.
		g2.drawString(_text, x, y + metrics().getAscent());
		g2.dispose();
	}
}
