/*
 * Stand-in for gnustl_shared, the native C++ runtime that app.CustomApplication loads with
 * System.loadLibrary("gnustl_shared"). The Java code calls nothing in it; this empty library
 * only lets the load succeed on the build machine (surefire's java.library.path points here).
 */
