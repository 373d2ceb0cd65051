/*
 * Lazily creates one shared SingletonHolder on the first getInstance call and returns it
 * afterward.
 */
package com.garrator.yoli.instance;

public class SingletonHolder {
	private static SingletonHolder instance;
	public static SingletonHolder getInstance() {
		if(instance == null){
			instance = new SingletonHolder();
		}
		return instance;
	}
}
