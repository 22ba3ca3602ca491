/*
 * Holds the installer's shared constants: Windows registry key paths, default install directories,
 * the names of log, history and script files, size limits, and the sets of characters that
 * directory and start-menu fields may not contain. Most registry paths are built by joining a few
 * base strings, so a change to a base string changes every path built from it. All fields are
 * static and final, and the class has no methods.
 */
package com.wm.distman.custominstall;

import java.io.File;

public class InstallerServerGlobals
{
	// installer registry
	public final static String MAJMIN = "11.0";
	public final static String REGISTRY_RELATIVE = "Microsoft\\Windows\\CurrentVersion\\Uninstall";
	public final static String REGISTRY_BASE = "SOFTWARE\\" + REGISTRY_RELATIVE;
	/**
	 * The current key name is a fixed prefix with MAJMIN appended, so with MAJMIN set to "11.0"
	 * the name ends in "11.0", and changing MAJMIN renames the current key.
	 */
	public final static String REGISTRY_CURRENT = "ZallaDor" + MAJMIN;
	/**
	 * Joins REGISTRY_BASE, a backslash and REGISTRY_CURRENT, which places the current entry
	 * directly under the Uninstall key.
	 */
	public final static String REGISTRY_BASE_CURRENT = REGISTRY_BASE + "\\" + REGISTRY_CURRENT;
	public final static String REGISTRY_SHORTCUTS_EXE = "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\AppCompatFlags\\Layers";
	public final static String REGISTRY_SHORTCUTS_SETTING = "RUNASADMIN";
	
	/**
	 * Lists Uninstall keys from newest to oldest, with the current key at index 0, so a search in
	 * array order finds the newest entry first; it stops at an earlier point than
	 * REGISTRY_BASE_PREVIOUS.
	 */
	public static final String REGISTRY_BASE_PREVIOUS_DISPLAY[] = {
		REGISTRY_BASE_CURRENT,
		REGISTRY_BASE + "\\ZallaDor10.11",
		REGISTRY_BASE + "\\ZallaDor10.7",
		REGISTRY_BASE + "\\ZallaDor10.5",
		REGISTRY_BASE + "\\ZallaDor10.4",
		REGISTRY_BASE + "\\ZallaDor10.3",
		REGISTRY_BASE + "\\ZallaDor10.2",
		REGISTRY_BASE + "\\ZallaDor10.1",
		REGISTRY_BASE + "\\ZallaDor10.0",
		REGISTRY_BASE + "\\ZallaDor9.12",
		REGISTRY_BASE + "\\ZallaDor9.10",
		REGISTRY_BASE + "\\ZallaDor9.9",
		REGISTRY_BASE + "\\ZallaDor9.8",
		REGISTRY_BASE + "\\ZallaDor9.7",
		REGISTRY_BASE + "\\ZallaDor9.6",
		REGISTRY_BASE + "\\ZallaDor9.5",
		REGISTRY_BASE + "\\ZallaDor9.0",
		REGISTRY_BASE + "\\webMethods8.2"
	};
	
	/**
	 * Uses the same order as REGISTRY_BASE_PREVIOUS_DISPLAY, but adds eight older entries after
	 * the last key of that array.
	 */
	public static final String REGISTRY_BASE_PREVIOUS[] = {
		REGISTRY_BASE_CURRENT,
		REGISTRY_BASE + "\\ZallaDor10.11",
		REGISTRY_BASE + "\\ZallaDor10.7",
		REGISTRY_BASE + "\\ZallaDor10.5",
		REGISTRY_BASE + "\\ZallaDor10.4",
		REGISTRY_BASE + "\\ZallaDor10.3",
		REGISTRY_BASE + "\\ZallaDor10.2",
		REGISTRY_BASE + "\\ZallaDor10.1",
		REGISTRY_BASE + "\\ZallaDor10.0",
		REGISTRY_BASE + "\\ZallaDor9.12",
		REGISTRY_BASE + "\\ZallaDor9.10",
		REGISTRY_BASE + "\\ZallaDor9.9",
		REGISTRY_BASE + "\\ZallaDor9.8",
		REGISTRY_BASE + "\\ZallaDor9.7",
		REGISTRY_BASE + "\\ZallaDor9.6",
		REGISTRY_BASE + "\\ZallaDor9.5",
		REGISTRY_BASE + "\\ZallaDor9.0",
		REGISTRY_BASE + "\\webMethods8.2",
		REGISTRY_BASE + "\\webMethods8.1",
		REGISTRY_BASE + "\\webMethods8.0",
		REGISTRY_BASE + "\\webMethods7.1",
		REGISTRY_BASE + "\\webMethods7.0",
		REGISTRY_BASE + "\\webMethods6.5",
		REGISTRY_BASE + "\\webMethods6.2",
		REGISTRY_BASE + "\\webMethods6.1",
		REGISTRY_BASE + "\\webMethods6.0"
	};

	public final static String SAG_REGISTRY_KEY = "SOFTWARE\\Software AG";
	public final static String SAG_INSTALLATIONS_RELATIVE = "Software AG\\Installer\\Installations";
	public final static String SAG_INSTALLER_REGISTRY_KEY = SAG_REGISTRY_KEY + "\\Installer";
	public final static String SAG_ENVIRONMENTS_REGISTRY_KEY = SAG_INSTALLER_REGISTRY_KEY + "\\Environments";
	/**
	 * Like SAG_ENVIRONMENTS_REGISTRY_KEY, this is built on SAG_INSTALLER_REGISTRY_KEY and
	 * therefore starts with "SOFTWARE", unlike SAG_INSTALLATIONS_RELATIVE, which leaves that
	 * prefix out.
	 */
	public final static String SAG_INSTALLATIONS_REGISTRY_KEY = SAG_INSTALLER_REGISTRY_KEY + "\\Installations";
	
	// default home directory names
	public final static String DEFAULT_INSTALLDIR_WINDOWS = "ZallaDor";
	public final static String DEFAULT_INSTALLDIR_UNIX = "/opt/zallador";
	public final static String DEFAULT_INSTALLDIR_OSX = "/Applications/ZallaDor";

	// maximum length of command exec parameters
	public final static int MAX_COMMAND_EXEC_CHARS = 5000;

	//	audit log file name
	public final static String AUDITLOG_FILE_NAME = "audit.log";

	// history file for installs and uninstalls
	public final static String HISTORY_FILE_NAME = "history.txt";
	/**
	 * File.separator gives "install/history" on Unix and "install\history" on Windows; the path is
	 * relative, so the caller must resolve it against a base directory.
	 */
	public final static String HISTORY_FILE_DIR = "install" + File.separator + "history";
	
	public final static String INSTALL_PRODUCTS_DIR = "install" + File.separator + "products";

	// illegal characters in directory fields
	public final static String ILLEGAL_INSTALLDIR_CHARS = "`!@#$%^&*()+={}[]|;\"\'<>?,";
	/**
	 * This string holds a real space and a real tab; the DISPLAY variant on the next line writes
	 * the tab as a backslash followed by "t", so it can be printed in a message.
	 */
	public final static String ILLEGAL_UNIX_INSTALLDIR_CHARS = " \t";
	public final static String ILLEGAL_UNIX_INSTALLDIR_CHARS_DISPLAY = " \\t";
	public final static String ILLEGAL_WINDOWS_INSTALLDIR_CHARS = "/";
	/**
	 * Adds colon, period, slash and backslash to the characters forbidden in install directories,
	 * so a start-menu name cannot contain any path separator.
	 */
	public final static String ILLEGAL_STARTMENU_CHARS = "`!@#$%^&*()+={}[]|:;\"\'<>?,./\\";

	// path to the image contents html
	public final static String TOC_PATH = "ImageContents.html";

	// maximum characters in a text field
	public final static int MAX_TEXTFIELD_CHARS = 4096;

	// Program Files for Windows
	public final static String WINDOWS_PROGRAM_FILES = "Program Files";

	// default installation logs
	public final static String DEFAULT_INSTALL_LOG = "installLog";
	public final static String DEFAULT_UNINSTALL_LOG = "uninstallLog";
	public final static String DEFAULT_LOG_SUFFIX = ".txt";

	// subdirectory where to put various files
	public final static String INSTALL_SUBDIR = "install";
	public final static String INSTALL_LOG_SUBDIR = "logs";

	// name of the migrationLog file
	public final static String MIGRATION_LOG = "migrationLog.txt";
	
	// name of the hostname.sh script
	public final static String HOSTNAME_SH = "hostname.sh";
}
