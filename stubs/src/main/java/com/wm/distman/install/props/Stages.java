/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.install.props;

import java.util.Arrays;
import java.util.List;

public class Stages
{
	public static final String PRODSELECT_STAGE = "ProdSelect";
	public static final String PREFILECOPY_STAGE = "PreFileCopy";
	public static final String INSTALLEND_STAGE = "InstallEnd";

	/** The stages in the order the launcher runs them. */
	public static final List<String> ORDER = Arrays.asList(PRODSELECT_STAGE, PREFILECOPY_STAGE, INSTALLEND_STAGE);
}
