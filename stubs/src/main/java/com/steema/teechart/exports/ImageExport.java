/*
 * Stand-in for TeeChart's image export (com.steema.teechart.exports.ImageExport): image(size) makes a plain image
 * of that size in the chart's background colour, and getJPEG().save(path) writes it as a JPEG file.
 */
package com.steema.teechart.exports;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.steema.teechart.Dimension;

public class ImageExport {

	private final Color background;
	private BufferedImage image;

	public ImageExport(Color background) {
		this.background = background;
	}

	public void image(Dimension size) {
		image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(background);
		g.fillRect(0, 0, size.width, size.height);
		g.dispose();
	}

	public Jpeg getJPEG() {
		return new Jpeg();
	}

	public class Jpeg {

		public void save(String path) throws IOException {
			ImageIO.write(image, "jpg", new File(path));
		}
	}
}
