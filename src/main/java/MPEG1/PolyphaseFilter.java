/*
 * Turns each set of 32 input values into 32 output samples, carrying history from earlier calls.
 * filter first moves VBase back one 64-entry block in the 1024-entry ring V. matrix then runs a
 * 32-point transform on the input and writes 64 derived values into that block, replacing the
 * oldest one. filter then clears the caller's output array. For each of the 32 outputs it sums 16
 * products of V entries with coefficients from D, read at a rotation set by VBase. Calls must come
 * in stream order, since V holds the results of the last 16 calls.
 */
package MPEG1;

import java.util.Arrays;

/**
 * Applies the 512-point polyphase synthesis filter to convert frequency
 * samples (32 sub-band samples) into 32 audio samples.
 */
class PolyphaseFilter {
    /**
     * Ring of 16 blocks of 64 values. Each filter call overwrites one block, so the other 15 hold
     * the transforms from the previous 15 calls. Until that many calls have been made, those
     * blocks are still zero.
     */
    private final float[] V = new float[1024];
    /**
     * Start of the newest block in V. It begins at 0 and only changes by the step in filter, so it
     * is always a multiple of 64 from 0 to 960.
     */
    private int VBase = 0;
    /**
     * Caller's array, cleared and refilled by every filter call. It needs at least 32 entries, and
     * Arrays.fill zeroes any entries past index 31 as well.
     */
    private final float[] output;

    /**
     * 512 coefficients that weight the V entries in filter; initD lays its first 512 entries out
     * twice to form D.
     */
    private static final float[] D1 = {0.0F, -0.5F, -0.5F, -0.5F, -0.5F, -0.5F, -0.5F, -1.0F, -1.0F, -1.0F, -1.0F,
            -1.5F, -1.5F, -2.0F, -2.0F, -2.5F, -2.5F, -3.0F, -3.5F, -3.5F, -4.0F, -4.5F, -5.0F, -5.5F, -6.5F, -7.0F,
            -8.0F, -8.5F, -9.5F, -10.5F, -12.0F, -13.0F, -14.5F, -15.5F, -17.5F, -19.0F, -20.5F, -22.5F, -24.5F, -26.5F,
            -29.0F, -31.5F, -34.0F, -36.5F, -39.5F, -42.5F, -45.5F, -48.5F, -52.0F, -55.5F, -58.5F, -62.5F, -66.0F,
            -69.5F, -73.5F, -77.0F, -80.5F, -84.5F, -88.0F, -91.5F, -95.0F, -98.0F, -101.0F, -104.0F, 106.5F, 109.0F,
            111.0F, 112.5F, 113.5F, 114.0F, 114.0F, 113.5F, 112.0F, 110.5F, 107.5F, 104.0F, 100.0F, 94.5F, 88.5F, 81.5F,
            73.0F, 63.5F, 53.0F, 41.5F, 28.5F, 14.5F, -1.0F, -18.0F, -36.0F, -55.5F, -76.5F, -98.5F, -122.0F, -147.0F,
            -173.5F, -200.5F, -229.5F, -259.5F, -290.5F, -322.5F, -355.5F, -389.5F, -424.0F, -459.5F, -495.5F, -532.0F,
            -568.5F, -605.0F, -641.5F, -678.0F, -714.0F, -749.0F, -783.5F, -817.0F, -849.0F, -879.5F, -908.5F, -935.0F,
            -959.5F, -981.0F, -1000.5F, -1016.0F, -1028.5F, -1037.5F, -1042.5F, -1043.5F, -1040.0F, -1031.5F, 1018.5F,
            1000.0F, 976.0F, 946.5F, 911.0F, 869.5F, 822.0F, 767.5F, 707.0F, 640.0F, 565.5F, 485.0F, 397.0F, 302.5F,
            201.0F, 92.5F, -22.5F, -144.0F, -272.5F, -407.0F, -547.5F, -694.0F, -846.0F, -1003.0F, -1165.0F, -1331.5F,
            -1502.0F, -1675.5F, -1852.5F, -2031.5F, -2212.5F, -2394.0F, -2576.5F, -2758.5F, -2939.5F, -3118.5F,
            -3294.5F, -3467.5F, -3635.5F, -3798.5F, -3955.0F, -4104.5F, -4245.5F, -4377.5F, -4499.0F, -4609.5F,
            -4708.0F, -4792.5F, -4863.5F, -4919.0F, -4958.0F, -4979.5F, -4983.0F, -4967.5F, -4931.5F, -4875.0F,
            -4796.0F, -4694.5F, -4569.5F, -4420.0F, -4246.0F, -4046.0F, -3820.0F, -3567.0F, 3287.0F, 2979.5F, 2644.0F,
            2280.5F, 1888.0F, 1467.5F, 1018.5F, 541.0F, 35.0F, -499.0F, -1061.0F, -1650.0F, -2266.5F, -2909.0F,
            -3577.0F, -4270.0F, -4987.5F, -5727.5F, -6490.0F, -7274.0F, -8077.5F, -8899.5F, -9739.0F, -10594.5F,
            -11464.5F, -12347.0F, -13241.0F, -14144.5F, -15056.0F, -15973.5F, -16895.5F, -17820.0F, -18744.5F,
            -19668.0F, -20588.0F, -21503.0F, -22410.5F, -23308.5F, -24195.0F, -25068.5F, -25926.5F, -26767.0F,
            -27589.0F, -28389.0F, -29166.5F, -29919.0F, -30644.5F, -31342.0F, -32009.5F, -32645.0F, -33247.0F,
            -33814.5F, -34346.0F, -34839.5F, -35295.0F, -35710.0F, -36084.5F, -36417.5F, -36707.5F, -36954.0F,
            -37156.5F, -37315.0F, -37428.0F, -37496.0F, 37519.0F, 37496.0F, 37428.0F, 37315.0F, 37156.5F, 36954.0F,
            36707.5F, 36417.5F, 36084.5F, 35710.0F, 35295.0F, 34839.5F, 34346.0F, 33814.5F, 33247.0F, 32645.0F,
            32009.5F, 31342.0F, 30644.5F, 29919.0F, 29166.5F, 28389.0F, 27589.0F, 26767.0F, 25926.5F, 25068.5F,
            24195.0F, 23308.5F, 22410.5F, 21503.0F, 20588.0F, 19668.0F, 18744.5F, 17820.0F, 16895.5F, 15973.5F,
            15056.0F, 14144.5F, 13241.0F, 12347.0F, 11464.5F, 10594.5F, 9739.0F, 8899.5F, 8077.5F, 7274.0F, 6490.0F,
            5727.5F, 4987.5F, 4270.0F, 3577.0F, 2909.0F, 2266.5F, 1650.0F, 1061.0F, 499.0F, -35.0F, -541.0F, -1018.5F,
            -1467.5F, -1888.0F, -2280.5F, -2644.0F, -2979.5F, 3287.0F, 3567.0F, 3820.0F, 4046.0F, 4246.0F, 4420.0F,
            4569.5F, 4694.5F, 4796.0F, 4875.0F, 4931.5F, 4967.5F, 4983.0F, 4979.5F, 4958.0F, 4919.0F, 4863.5F, 4792.5F,
            4708.0F, 4609.5F, 4499.0F, 4377.5F, 4245.5F, 4104.5F, 3955.0F, 3798.5F, 3635.5F, 3467.5F, 3294.5F, 3118.5F,
            2939.5F, 2758.5F, 2576.5F, 2394.0F, 2212.5F, 2031.5F, 1852.5F, 1675.5F, 1502.0F, 1331.5F, 1165.0F, 1003.0F,
            846.0F, 694.0F, 547.5F, 407.0F, 272.5F, 144.0F, 22.5F, -92.5F, -201.0F, -302.5F, -397.0F, -485.0F, -565.5F,
            -640.0F, -707.0F, -767.5F, -822.0F, -869.5F, -911.0F, -946.5F, -976.0F, -1000.0F, 1018.5F, 1031.5F, 1040.0F,
            1043.5F, 1042.5F, 1037.5F, 1028.5F, 1016.0F, 1000.5F, 981.0F, 959.5F, 935.0F, 908.5F, 879.5F, 849.0F,
            817.0F, 783.5F, 749.0F, 714.0F, 678.0F, 641.5F, 605.0F, 568.5F, 532.0F, 495.5F, 459.5F, 424.0F, 389.5F,
            355.5F, 322.5F, 290.5F, 259.5F, 229.5F, 200.5F, 173.5F, 147.0F, 122.0F, 98.5F, 76.5F, 55.5F, 36.0F, 18.0F,
            1.0F, -14.5F, -28.5F, -41.5F, -53.0F, -63.5F, -73.0F, -81.5F, -88.5F, -94.5F, -100.0F, -104.0F, -107.5F,
            -110.5F, -112.0F, -113.5F, -114.0F, -114.0F, -113.5F, -112.5F, -111.0F, -109.0F, 106.5F, 104.0F, 101.0F,
            98.0F, 95.0F, 91.5F, 88.0F, 84.5F, 80.5F, 77.0F, 73.5F, 69.5F, 66.0F, 62.5F, 58.5F, 55.5F, 52.0F, 48.5F,
            45.5F, 42.5F, 39.5F, 36.5F, 34.0F, 31.5F, 29.0F, 26.5F, 24.5F, 22.5F, 20.5F, 19.0F, 17.5F, 15.5F, 14.5F,
            13.0F, 12.0F, 10.5F, 9.5F, 8.5F, 8.0F, 7.0F, 6.5F, 5.5F, 5.0F, 4.5F, 4.0F, 3.5F, 3.5F, 3.0F, 2.5F, 2.5F,
            2.0F, 2.0F, 1.5F, 1.5F, 1.0F, 1.0F, 1.0F, 1.0F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F};

    /**
     * Doubled table: filter can read 512 consecutive coefficients from any start between 32 and
     * 512 without wrapping the index. The highest index reached is 512 + 511 = 1023.
     */
    private static final float[] D = initD();

    /**
     * Both copies start from D1 index 0, so D[k] equals D[k + 512] for every k below 512.
     */
    private static final float[] initD() {
        float[] D = new float[1024];
        System.arraycopy(D1, 0, D, 0, 512);
        System.arraycopy(D1, 0, D, 512, 512);
        return D;
    }

    /**
     * Stores the reference itself, so each call's samples appear directly in the array the caller
     * passed.
     */
    PolyphaseFilter(float[] output) {
        this.output = output;
    }

    /**
     * Reads in[0] to in[31] and overwrites output with the next 32 samples. Each output[j] gets 16
     * terms, one from each of 16 slices of 32 V entries. The weight for slice entry j is D[p1 +
     * j], and across the two loops p1 walks through 512 consecutive coefficients.
     */
    void filter(float[] in) {
        float[] output = this.output;
        float[] D = PolyphaseFilter.D;
        float[] V = this.V;

        // Adding 960 and masking with 1023 equals subtracting 64 modulo 1024, so 0 becomes 960 and
        // 64 becomes 0. This must run before matrix, which writes at the new VBase.
        VBase = (VBase + 960) & 1023;
        // Fills V[VBase] through V[VBase + 63] for this call.
        matrix(in);

        // Cleared first because both loops below only add into output.
        Arrays.fill(output, 0.0F);

        // accumulate the windowed V samples into the 32 output samples
        int p1 = 512 - (VBase >> 1);
        // p1 = 512 - VBase/2 lies in 32..512 and rotates the coefficient window by 32 per call. p2
        // is 0 when VBase is a multiple of 128 and 32 otherwise. With VBase 960: p1 = 32, p2 = 32.
        int p2 = VBase % 128 >> 1;
        // Eight passes. Each reads 32 V entries starting at p2 inside a 128-entry stretch, then
        // skips 96 to the same offset in the next stretch. Meanwhile p1 moves 64 per pass, leaving
        // every other 32-coefficient chunk for the second loop. With p2 = 32 it reads V[32..63],
        // V[160..191], up to V[928..959].
        for (; p2 < 1024; p1 += 32, p2 += 96) {
            // p1 and p2 advance together, so output j always pairs the j-th coefficient of the
            // chunk with the j-th V entry of the slice.
            for (int j = 0; j < 32; j++) output[j] += D[p1++] * V[p2++];
        }

        // The first loop left p1 at its starting value plus 512. Backing off 480 lands on start +
        // 32, the first chunk it skipped. With VBase 960, p1 goes from 544 to 64.
        p1 -= 480;
        // p2 ended at 1024 or 1056, so p3 starts at 96 or 64, a different 32-entry slice of each
        // 128-entry stretch. There are again eight passes, and the D reads end at p1's original
        // start + 511, never above 1023.
        for (int p3 = 1120 - p2; p3 < 1024; p1 += 32, p3 += 96) {
            for (int j = 0; j < 32; j++) output[j] += D[p1++] * V[p3++];
        }
    }

    // 32-point DCT of the sub-band samples, written into V at VBase using the
    // symmetry of the synthesis matrix.
    private void matrix(float[] in) {
        final float[] V = this.V;
        // Uses the VBase that filter has already stepped, so all 64 writes land in the block just
        // freed, at most at index 1023.
        int VBase = this.VBase;

        // split the input into two 16-point sets
        float s1_1 = in[0] + in[31];
        // Each pair k, 31 - k gives a sum s1 and a difference d1 scaled by a per-pair constant.
        // The sums go on to the even transform outputs and the differences to the odd ones.
        float d1_1 = (in[0] - in[31]) * .500603F;
        float s1_2 = in[1] + in[30];
        float d1_2 = (in[1] - in[30]) * .50547093F;
        float s1_3 = in[2] + in[29];
        float d1_3 = (in[2] - in[29]) * .5154473F;
        float s1_4 = in[3] + in[28];
        float d1_4 = (in[3] - in[28]) * .5310426F;
        float s1_5 = in[4] + in[27];
        float d1_5 = (in[4] - in[27]) * .5531039F;
        float s1_6 = in[5] + in[26];
        float d1_6 = (in[5] - in[26]) * .582935F;
        float s1_7 = in[6] + in[25];
        float d1_7 = (in[6] - in[25]) * .6225041F;
        float s1_8 = in[7] + in[24];
        float d1_8 = (in[7] - in[24]) * .6748083F;
        float s1_9 = in[8] + in[23];
        float d1_9 = (in[8] - in[23]) * .7445363F;
        float s1_10 = in[9] + in[22];
        float d1_10 = (in[9] - in[22]) * .8393496F;
        float s1_11 = in[10] + in[21];
        float d1_11 = (in[10] - in[21]) * .9725682F;
        float s1_12 = in[11] + in[20];
        float d1_12 = (in[11] - in[20]) * 1.1694399F;
        float s1_13 = in[12] + in[19];
        float d1_13 = (in[12] - in[19]) * 1.4841646F;
        float s1_14 = in[13] + in[18];
        float d1_14 = (in[13] - in[18]) * 2.057781F;
        float s1_15 = in[14] + in[17];
        float d1_15 = (in[14] - in[17]) * 3.4076085F;
        float s1_16 = in[15] + in[16];
        float d1_16 = (in[15] - in[16]) * 10.190008F;

        // split the sums into two 8-point sets
        float s2_1 = s1_1 + s1_16;
        // The same fold applied to the 16 sums. s2 from pairs k, 15 - k leads through ee to
        // outputs 0, 4, 8 and so on. e2 leads through eo and x to outputs 2, 6, 10 and so on.
        float e2_1 = (s1_1 - s1_16) * .5024193F;
        float s2_2 = s1_2 + s1_15;
        float e2_2 = (s1_2 - s1_15) * .5224986F;
        float s2_3 = s1_3 + s1_14;
        float e2_3 = (s1_3 - s1_14) * .56694406F;
        float s2_4 = s1_4 + s1_13;
        float e2_4 = (s1_4 - s1_13) * .6468218F;
        float s2_5 = s1_5 + s1_12;
        float e2_5 = (s1_5 - s1_12) * .7881546F;
        float s2_6 = s1_6 + s1_11;
        float e2_6 = (s1_6 - s1_11) * 1.0606776F;
        float s2_7 = s1_7 + s1_10;
        float e2_7 = (s1_7 - s1_10) * 1.7224472F;
        float s2_8 = s1_8 + s1_9;
        float e2_8 = (s1_8 - s1_9) * 5.1011486F;

        // 8-point DCT of s2, results ee0..ee7
        float ee_s1 = s2_1 + s2_8;
        // The sum and scaled-difference fold repeats at sizes 8, 4 and 2. Odd-indexed results are
        // then rebuilt by adding neighbouring partial results, e.g. ee1 = ee_dss + ee_ddt, where
        // ee_ddt already includes ee7.
        float ee_d1 = (s2_1 - s2_8) * .5097956F;
        float ee_s2 = s2_2 + s2_7;
        float ee_d2 = (s2_2 - s2_7) * .6013449F;
        float ee_s3 = s2_3 + s2_6;
        float ee_d3 = (s2_3 - s2_6) * .8999762F;
        float ee_s4 = s2_4 + s2_5;
        float ee_d4 = (s2_4 - s2_5) * 2.5629156F;
        float ee_ss1 = ee_s1 + ee_s4;
        float ee_sd1 = (ee_s1 - ee_s4) * .5411961F;
        float ee_ss2 = ee_s2 + ee_s3;
        float ee_sd2 = (ee_s2 - ee_s3) * 1.306563F;
        // Unscaled sum of all eight s2 values, which traces back to the sum of all 32 inputs.
        float ee0 = ee_ss1 + ee_ss2;
        float ee4 = (ee_ss1 - ee_ss2) * .70710677F;
        float ee_sds = ee_sd1 + ee_sd2;
        float ee6 = (ee_sd1 - ee_sd2) * .70710677F;
        float ee2 = ee_sds + ee6;
        float ee_ds1 = ee_d1 + ee_d4;
        float ee_dd1 = (ee_d1 - ee_d4) * .5411961F;
        float ee_ds2 = ee_d2 + ee_d3;
        float ee_dd2 = (ee_d2 - ee_d3) * 1.306563F;
        float ee_dss = ee_ds1 + ee_ds2;
        float ee_dsd = (ee_ds1 - ee_ds2) * .70710677F;
        float ee_dds = ee_dd1 + ee_dd2;
        float ee7 = (ee_dd1 - ee_dd2) * .70710677F;
        float ee_ddt = ee_dds + ee7;
        float ee1 = ee_dss + ee_ddt;
        float ee3 = ee_ddt + ee_dsd;
        float ee5 = ee_dsd + ee7;

        // 8-point DCT of e2, results eo0..eo7
        float eo_s1 = e2_1 + e2_8;
        float eo_d1 = (e2_1 - e2_8) * .5097956F;
        float eo_s2 = e2_2 + e2_7;
        float eo_d2 = (e2_2 - e2_7) * .6013449F;
        float eo_s3 = e2_3 + e2_6;
        float eo_d3 = (e2_3 - e2_6) * .8999762F;
        float eo_s4 = e2_4 + e2_5;
        float eo_d4 = (e2_4 - e2_5) * 2.5629156F;
        float eo_ss1 = eo_s1 + eo_s4;
        float eo_sd1 = (eo_s1 - eo_s4) * .5411961F;
        float eo_ss2 = eo_s2 + eo_s3;
        float eo_sd2 = (eo_s2 - eo_s3) * 1.306563F;
        float eo0 = eo_ss1 + eo_ss2;
        float eo4 = (eo_ss1 - eo_ss2) * .70710677F;
        float eo_sds = eo_sd1 + eo_sd2;
        float eo6 = (eo_sd1 - eo_sd2) * .70710677F;
        float eo2 = eo_sds + eo6;
        float eo_ds1 = eo_d1 + eo_d4;
        float eo_dd1 = (eo_d1 - eo_d4) * .5411961F;
        float eo_ds2 = eo_d2 + eo_d3;
        float eo_dd2 = (eo_d2 - eo_d3) * 1.306563F;
        float eo_dss = eo_ds1 + eo_ds2;
        float eo_dsd = (eo_ds1 - eo_ds2) * .70710677F;
        float eo_dds = eo_dd1 + eo_dd2;
        float eo7 = (eo_dd1 - eo_dd2) * .70710677F;
        float eo_ddt = eo_dds + eo7;
        float eo1 = eo_dss + eo_ddt;
        float eo3 = eo_ddt + eo_dsd;
        float eo5 = eo_dsd + eo7;

        // odd outputs of the 16-point DCT of the sums
        float x1 = eo0 + eo1;
        float x3 = eo1 + eo2;
        float x5 = eo2 + eo3;
        float x7 = eo3 + eo4;
        float x9 = eo4 + eo5;
        float x11 = eo5 + eo6;
        float x13 = eo6 + eo7;

        // split the differences into two 8-point sets
        float t2_1 = d1_1 + d1_16;
        float u2_1 = (d1_1 - d1_16) * .5024193F;
        float t2_2 = d1_2 + d1_15;
        float u2_2 = (d1_2 - d1_15) * .5224986F;
        float t2_3 = d1_3 + d1_14;
        float u2_3 = (d1_3 - d1_14) * .56694406F;
        float t2_4 = d1_4 + d1_13;
        float u2_4 = (d1_4 - d1_13) * .6468218F;
        float t2_5 = d1_5 + d1_12;
        float u2_5 = (d1_5 - d1_12) * .7881546F;
        float t2_6 = d1_6 + d1_11;
        float u2_6 = (d1_6 - d1_11) * 1.0606776F;
        float t2_7 = d1_7 + d1_10;
        float u2_7 = (d1_7 - d1_10) * 1.7224472F;
        float t2_8 = d1_8 + d1_9;
        float u2_8 = (d1_8 - d1_9) * 5.1011486F;

        // 8-point DCT of t2, results oe0..oe7
        float oe_s1 = t2_1 + t2_8;
        float oe_d1 = (t2_1 - t2_8) * .5097956F;
        float oe_s2 = t2_2 + t2_7;
        float oe_d2 = (t2_2 - t2_7) * .6013449F;
        float oe_s3 = t2_3 + t2_6;
        float oe_d3 = (t2_3 - t2_6) * .8999762F;
        float oe_s4 = t2_4 + t2_5;
        float oe_d4 = (t2_4 - t2_5) * 2.5629156F;
        float oe_ss1 = oe_s1 + oe_s4;
        float oe_sd1 = (oe_s1 - oe_s4) * .5411961F;
        float oe_ss2 = oe_s2 + oe_s3;
        float oe_sd2 = (oe_s2 - oe_s3) * 1.306563F;
        float oe0 = oe_ss1 + oe_ss2;
        float oe4 = (oe_ss1 - oe_ss2) * .70710677F;
        float oe_sds = oe_sd1 + oe_sd2;
        float oe6 = (oe_sd1 - oe_sd2) * .70710677F;
        float oe2 = oe_sds + oe6;
        float oe_ds1 = oe_d1 + oe_d4;
        float oe_dd1 = (oe_d1 - oe_d4) * .5411961F;
        float oe_ds2 = oe_d2 + oe_d3;
        float oe_dd2 = (oe_d2 - oe_d3) * 1.306563F;
        float oe_dss = oe_ds1 + oe_ds2;
        float oe_dsd = (oe_ds1 - oe_ds2) * .70710677F;
        float oe_dds = oe_dd1 + oe_dd2;
        float oe7 = (oe_dd1 - oe_dd2) * .70710677F;
        float oe_ddt = oe_dds + oe7;
        float oe1 = oe_dss + oe_ddt;
        float oe3 = oe_ddt + oe_dsd;
        float oe5 = oe_dsd + oe7;

        // 8-point DCT of u2, results oo0..oo7
        float oo_s1 = u2_1 + u2_8;
        float oo_d1 = (u2_1 - u2_8) * .5097956F;
        float oo_s2 = u2_2 + u2_7;
        float oo_d2 = (u2_2 - u2_7) * .6013449F;
        float oo_s3 = u2_3 + u2_6;
        float oo_d3 = (u2_3 - u2_6) * .8999762F;
        float oo_s4 = u2_4 + u2_5;
        float oo_d4 = (u2_4 - u2_5) * 2.5629156F;
        float oo_ss1 = oo_s1 + oo_s4;
        float oo_sd1 = (oo_s1 - oo_s4) * .5411961F;
        float oo_ss2 = oo_s2 + oo_s3;
        float oo_sd2 = (oo_s2 - oo_s3) * 1.306563F;
        float oo0 = oo_ss1 + oo_ss2;
        float oo4 = (oo_ss1 - oo_ss2) * .70710677F;
        float oo_sds = oo_sd1 + oo_sd2;
        float oo6 = (oo_sd1 - oo_sd2) * .70710677F;
        float oo2 = oo_sds + oo6;
        float oo_ds1 = oo_d1 + oo_d4;
        float oo_dd1 = (oo_d1 - oo_d4) * .5411961F;
        float oo_ds2 = oo_d2 + oo_d3;
        float oo_dd2 = (oo_d2 - oo_d3) * 1.306563F;
        float oo_dss = oo_ds1 + oo_ds2;
        float oo_dsd = (oo_ds1 - oo_ds2) * .70710677F;
        float oo_dds = oo_dd1 + oo_dd2;
        float oo7 = (oo_dd1 - oo_dd2) * .70710677F;
        float oo_ddt = oo_dds + oo7;
        float oo1 = oo_dss + oo_ddt;
        float oo3 = oo_ddt + oo_dsd;
        float oo5 = oo_dsd + oo7;

        // odd outputs of the 16-point DCT of the differences
        float y1 = oo0 + oo1;
        float y3 = oo1 + oo2;
        float y5 = oo2 + oo3;
        float y7 = oo3 + oo4;
        float y9 = oo4 + oo5;
        float y11 = oo5 + oo6;
        float y13 = oo6 + oo7;

        // odd outputs of the 32-point DCT
        float z1 = oe0 + y1;
        float z3 = y1 + oe1;
        float z5 = oe1 + y3;
        float z7 = y3 + oe2;
        float z9 = oe2 + y5;
        float z11 = y5 + oe3;
        float z13 = oe3 + y7;
        float z15 = y7 + oe4;
        float z17 = oe4 + y9;
        float z19 = y9 + oe5;
        float z21 = oe5 + y11;
        float z23 = y11 + oe6;
        float z25 = oe6 + y13;
        float z27 = y13 + oe7;
        // oo7 stands in for the y term after y13. Output 31 is oo7 alone.
        float z29 = oe7 + oo7;

        // stuff the output
        V[VBase + 48] = -ee0;
        V[VBase + 47] = V[VBase + 49] = -z1;
        V[VBase + 46] = V[VBase + 50] = -x1;
        V[VBase + 45] = V[VBase + 51] = -z3;
        V[VBase + 44] = V[VBase + 52] = -ee1;
        V[VBase + 43] = V[VBase + 53] = -z5;
        V[VBase + 42] = V[VBase + 54] = -x3;
        V[VBase + 41] = V[VBase + 55] = -z7;
        V[VBase + 40] = V[VBase + 56] = -ee2;
        V[VBase + 39] = V[VBase + 57] = -z9;
        V[VBase + 38] = V[VBase + 58] = -x5;
        V[VBase + 37] = V[VBase + 59] = -z11;
        V[VBase + 36] = V[VBase + 60] = -ee3;
        V[VBase + 35] = V[VBase + 61] = -z13;
        V[VBase + 34] = V[VBase + 62] = -x7;
        V[VBase + 33] = V[VBase + 63] = -z15;
        // From output 16 on, output n goes to V[VBase + n - 16] and its negative to V[VBase + 48 -
        // n]. Entries 0..32 are therefore antisymmetric around 16; for example, z17 sits at +1 and
        // -z17 at +31.
        V[VBase + 32] = -ee4;
        V[VBase] = ee4;
        V[VBase + 31] = -z17;
        V[VBase + 1] = z17;
        V[VBase + 30] = -x9;
        V[VBase + 2] = x9;
        V[VBase + 29] = -z19;
        V[VBase + 3] = z19;
        V[VBase + 28] = -ee5;
        V[VBase + 4] = ee5;
        V[VBase + 27] = -z21;
        V[VBase + 5] = z21;
        V[VBase + 26] = -x11;
        V[VBase + 6] = x11;
        V[VBase + 25] = -z23;
        V[VBase + 7] = z23;
        V[VBase + 24] = -ee6;
        V[VBase + 8] = ee6;
        V[VBase + 23] = -z25;
        V[VBase + 9] = z25;
        V[VBase + 22] = -x13;
        V[VBase + 10] = x13;
        V[VBase + 21] = -z27;
        V[VBase + 11] = z27;
        V[VBase + 20] = -ee7;
        V[VBase + 12] = ee7;
        V[VBase + 19] = -z29;
        V[VBase + 13] = z29;
        V[VBase + 18] = -eo7;
        V[VBase + 14] = eo7;
        V[VBase + 17] = -oo7;
        V[VBase + 15] = oo7;
        // Under the antisymmetric layout this entry equals its own negative, so it is 0. Writing
        // it completes all 64 writes, leaving nothing in the block from 16 calls earlier.
        V[VBase + 16] = 0.0F;
    }
}
