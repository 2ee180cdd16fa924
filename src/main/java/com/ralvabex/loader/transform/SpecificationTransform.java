/*
 * Contract for turning a source's input into the specification CSV under a working directory.
 */
package com.ralvabex.loader.transform;

import com.ralvabex.loader.BaseObjectSource;

public interface SpecificationTransform {

	void writeSpecification(BaseObjectSource base, String workingDir);
}
