/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.install.props;

public enum Flags
{
	ALWAYSSELECTEDTYPE_FLAG("AlwaysSelectedType"),
	DOCKERRUNTIME_FLAG("DockerRuntimeType"),
	DOCKERRUNTIMEDEPENDENTS_FLAG("DockerRuntimeDependentsType");

	private final String name;

	Flags(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
