/*
 * Returns a new SpecificationTransform only for the four problem variants MORA, MORB, MORC and
 * RAPS; plain PROBLEMS and every other object type get null.
 */
package com.ralvabex.loader.factory;

import com.ralvabex.loader.constants.BaseObjectEnum;
import com.ralvabex.loader.transform.MORATransform;
import com.ralvabex.loader.transform.MORBTransform;
import com.ralvabex.loader.transform.MORCTransform;
import com.ralvabex.loader.transform.RAPSTransform;
import com.ralvabex.loader.transform.SpecificationTransform;

public class TransformFactory {
	
	public static SpecificationTransform get(String key){		  
		// Same lookup rule as ParserFactory: the trimmed, upper-cased constant name; unknown names
		// throw IllegalArgumentException.
		BaseObjectEnum en = BaseObjectEnum.valueOf(key.trim().toUpperCase());
		switch(en){
			case PROBLEMSMORA:
				return new MORATransform();
			case PROBLEMSMORB:
				return new MORBTransform();
			case PROBLEMSMORC:
				return new MORCTransform();
			case PROBLEMSRAPS:
				return new RAPSTransform();
			default:
				return null;
		}
	}
}
