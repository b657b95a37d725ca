/*
 * Stand-in for EasyPhotos' image engine type (com.huantansheng.easyphotos), which no registry serves. The stand-in
 * album is the system's picker, which draws its own pictures, so nothing is loaded through the engine.
 */
package com.huantansheng.easyphotos.engine;

public interface ImageEngine {
}
