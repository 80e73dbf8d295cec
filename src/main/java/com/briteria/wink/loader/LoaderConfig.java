package com.briteria.wink.loader;

/**
 * The engine's mapper registry, as handed to each MapperFactory.
 */
public interface LoaderConfig {
}
