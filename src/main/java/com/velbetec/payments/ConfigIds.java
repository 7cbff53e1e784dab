/*
 * Int constants that name boolean configuration resources, copied into callers at compile time.
 */
package com.velbetec.payments;

public final class ConfigIds
{
public static final int	abc_action_bar_embed_tabs	= 0x7f040000;
public static final int	ga_autoActivityTracking	= 0x7f040005;
public static final int	ga_debug	= 0x7f040006;
public static final int	ga_reportUncaughtExceptions	= 0x7f040007;
/**
 * Read with getBoolean as the fallback when no value is stored under the sandbox preference key.
 */
public static final int	sandbox_use_default	= 0x7f040010;
public static final int	use_sandbox	= 0x7f04001e;
}
