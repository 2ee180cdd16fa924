package com.ralvabex.model.patient;

/**
 * The kind of a health plan coverage.
 */
public enum CoverageType {
	HMO, PPO, POS, EPO
}
