/*
 * Holds the filepath string that TopLifeManager.parseUrl reads from a reply's data object.
 */
package com.eldero.kuwei.model;

public class UrlModel {
	public String filepath;
}
