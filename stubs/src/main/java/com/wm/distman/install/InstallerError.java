/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.install;

public class InstallerError
{
	private final String source;
	private final int code;
	private final String message;

	public InstallerError(String source, int code, String message)
	{
		this.source = source;
		this.code = code;
		this.message = message;
	}

	public String getSource()
	{
		return source;
	}

	public int getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}

	public String toString()
	{
		return source + " error " + code + ": " + message;
	}
}
