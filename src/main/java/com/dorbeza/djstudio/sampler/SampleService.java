package com.dorbeza.djstudio.sampler;

import com.dorbeza.djstudio.model.Sample;

import java.util.ArrayList;

public interface SampleService {
	/** Replaces the pads and stores them. */
	void setSamples(ArrayList<Sample> samples);
}
