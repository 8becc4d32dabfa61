/*
 * Unit of optional functionality that PluginManager registers by name and then initializes.
 */
package com.ss.library.core;

public interface IPlugin {

    void initialize();
}
