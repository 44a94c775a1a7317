/*
 * String constants naming the two resource types, image and album.
 */
package com.pelvovio.data.bean.resource;

/**
 * 资源类型
 *
 */
public interface ResourceKey {
	String TYPE_IMAGE = "image";
	String TYPE_ALBUM = "album";
}
