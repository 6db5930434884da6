package com.prirotix.mobile;

import com.amazonaws.regions.Regions;

/**
 * AWS settings of the app's Mobile Hub project.
 */
public class AWSConfiguration {

    /** Region of the Amazon Cognito identity pool. */
    public static final Regions AMAZON_COGNITO_REGION = Regions.US_EAST_1;
}
