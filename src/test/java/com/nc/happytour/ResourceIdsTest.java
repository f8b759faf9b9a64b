/*
 * Checks each non-styleable int line of aapt's R.txt, split on spaces into kind, type, name and
 * value, against the field com.nc.happytour.R$<type>.<name> read by reflection.
 */
package com.nc.happytour;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** aapt gives each resource the id the committed R.java has (res/values/public.xml pins them). */
public class ResourceIdsTest {
	@Test
	public void packagedIdsAreTheCommittedOnes() throws Exception {
		for (String line : Files.readAllLines(Paths.get("target/aapt/R.txt"))) {
			String[] f = line.split(" ");
			if (f[0].equals("int") && !f[1].equals("styleable")) {
				int committed = Class.forName("com.nc.happytour.R$" + f[1]).getField(f[2]).getInt(null);
				// Integer.decode reads the 0x-prefixed value, and the whole line is the failure
				// message.
				assertEquals(line, Integer.decode(f[3]).intValue(), committed);
			}
		}
	}
}
