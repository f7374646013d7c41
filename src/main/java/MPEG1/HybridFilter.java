/*
 * Turns one subband's 18 frequency coefficients per granule into 18 time samples and writes them
 * into one column of a shared 36-row output array. For block type 2, transform uses shortBlock;
 * for any other type it uses the windowed longBlock. Both fill the 36-sample scratch array y. The
 * first half of y is added to the half kept in prev from the previous call, and the second half is
 * then kept for the next call. zeros follows the same path for a block whose y would be all zero,
 * and because prev carries state between calls, calls must come in granule order.
 */
package MPEG1;

import java.util.Arrays;

class HybridFilter {
	/**
	 * Second half (y[18..35]) of the last block, waiting to be added to the next block's first
	 * half; starts as zeros.
	 */
	private final float[] prev;
	private final float[][] output;
	/**
	 * invStart is 1 for odd subbands, so every odd row gets negated, and 18 for even subbands, so
	 * the negation loop body never runs.
	 */
	private final int subband, first, invStart;
	/**
	 * output rows 0-17 take granule 0 and rows 18-35 any other granule, always in column sb; first
	 * is where this subband's 18 coefficients start in input, e.g. sb=2 reads input[36..53].
	 */
	HybridFilter(float[][] output,int sb) {
		prev=new float[18];
		this.output=output;
		subband=sb;
		first=18*sb;
		invStart=((sb&1)==1)?1:18;
	}
	void transform(float[] input,int blocktype,int granule) {
		final int sb=subband;
		final float[][] out=output;
		final float[] p=prev;
		if (blocktype==2) {
			shortBlock(input);
		}else {
			longBlock(input,blocktype);
		}
		// Any granule value other than 0 selects rows 18-35.
		final int g=(granule==0)?0:18;
		final float[] y=this.y;
		// overlap-add with the second half of the previous block
		for (int a=0;a<18;a++)
			out[a+g][sb]=p[a]+y[a];
		// Must come after the overlap-add, which still needs the old prev values.
		System.arraycopy(y,18,p,0,18);
		// For sb=3 this flips rows g+1, g+3 ... g+17; for sb=2 it does nothing.
		for (int i=invStart;i<18;i+=2)
			out[i+g][sb]=-out[i+g][sb];
	}
	/**
	 * Emits only the stored half, as if this block's y were all zero, then clears prev so the next
	 * block overlaps with silence.
	 */
	void zeros(int granule) {
		final int g=(granule==0)?0:18,sb=subband;
		final float[][] out=output;
		final float[] p=prev;
		for (int i=0;i<18;i++)
			out[i+g][sb]=p[i];
		Arrays.fill(p,0);
		for (int i=invStart;i<18;i+=2)
			out[i+g][sb]=-out[i+g][sb];
	}
	/**
	 * Three short transforms, window w reading the six coefficients first+w, +3, ... +15 and
	 * adding 12 samples at offsets 6, 12 and 18, so neighbouring windows overlap by six samples
	 * while y[0..5] and y[30..35] stay zero.
	 */
	private void shortBlock(float[] x) {
		final float[] y=this.y;
		// Needed because the windows add into y rather than assign, and y still holds the previous
		// call's samples.
		Arrays.fill(y,0);
		for (int w=0;w<3;w++) {
			final int o=6*(w+1),i=first+w;
			final float _0=x[i+0]-x[i+9]-x[i+12],
					_1=x[i+3]-x[i+6]-x[i+15];
			final float ea=.38268343f*_0-.9238795f*_1;
			final float eb=-.9238795f*_0-.38268343f*_1;
				
		    final float _2=2f*x[i+0]+x[i+9]+x[i+12],
		    		_3=x[i+12]-x[i+9];
			final float _4=.9659258f*_2+.44828773f*_3;
		    final float _5=2f*x[i+3]+x[i+6]+x[i+15],
			    _6=x[i+15]-x[i+6];
		    
			final float _7=.70710677f*_5+1.2247449f*_6;
			final float ec=.19134171f*_4-.46193975f*_7;
			final float ed=-.46193975f*_4-.19134171f*_7;
			
			final float _8=1.6730326f*(x[i+3]+x[i+6])-(x[i+3]-x[i+6]+2f*x[i+15])*.25881904f,
				_9=1.2247449f*(x[i+0]+x[i+9])-(x[i+0]-x[i+9]+2f*x[i+12])*.70710677f;
			final float ee=.19134171f*_8-.46193975f*_9,
				ef=-.46193975f*_8-.19134171f*_9;
			final float eg=ec-ee,eh=ec+ee;
			// The double constants are narrowed back to float by the compound assignment.
			y[o+0]+=.130526192220052*eg;
			y[o+1]+=.38268343236509*ea;
			y[o+2]+=.608761429008721*eh;
			y[o+3]+=-.793353340291235*eh;
			y[o+4]+=-.923879532511287*ea;
			y[o+5]+=-.99144486137381*eg;
			final float ei=ed-ef,ej=ed+ef;
			y[o+6]+=.99144486137381*ei;
			y[o+7]+=.923879532511287*eb;
			y[o+8]+=.793353340291235*ej;
			y[o+9]+=.608761429008721*ej;
			y[o+10]+=.38268343236509*eb;
			y[o+11]+=.130526192220052*ei;
		}
	}
	// 18-point inverse MDCT into 36 samples, then windowed by block type
	private void longBlock(float[] x,int blocktype) {
		final float[] y=this.y;
		// Only x[first..first+17] are read; the rest of input belongs to other subbands.
		int i=first;
		final float a=x[i+0]-x[i+11]-x[i+12],b=x[i+1]-x[i+10]-x[i+13],
			c=x[i+2]-x[i+9]-x[i+14],d=x[i+3]-x[i+8]-x[i+15],
			e=x[i+4]-x[i+7]-x[i+16],f=x[i+5]-x[i+6]-x[i+17];
		final float ae=a-d-e,be=b-c-f;
		final float af=.38268343f*ae-.9238795f*be;
		final float ag=-.9238795f*ae-.38268343f*be;
		final float ah=2f*a+d+e,bh=e-d;
		final float ai=.9659258f*ah+.44828773f*bh;
		final float aj=2f*b+c+f,bj=f-c;
		final float ak=.70710677f*aj+1.2247449f*bj;
		final float al=.19134171f*ai-.46193975f*ak;
		final float am=-.46193975f*ai-.19134171f*ak;
		final float an=1.6730326f*(b+c)-(b-c+2f*f)*.25881904f,
			 ao=1.2247449f*(a+d)-(a-d+2f*e)*.70710677f,
			 ap=.19134171f*an-.46193975f*ao,
			 aq=-.46193975f*an-.19134171f*ao;
		final float ar=al+ap;
		final float bl=(2f*x[i+0]+x[i+11]+x[i+12])*.49809736f+.07547909f*(x[i+12]-x[i+11]);
		final float cl=(2f*x[i+1]+x[i+10]+x[i+13])*.4829629f+.22414386f*(x[i+13]-x[i+10]);
		final float dl=(2f*x[i+2]+x[i+9]+x[i+14])*.4531539f+.36599815f*(x[i+14]-x[i+9]);
		final float el=(2f*x[i+3]+x[i+8]+x[i+15])*.40957603f+.49673176f*(x[i+15]-x[i+8]);
		final float fl=(2f*x[i+4]+x[i+7]+x[i+16])*.35355338f+.61237246f*(x[i+16]-x[i+7]);
		final float gl=(2f*x[i+5]+x[i+6]+x[i+17])*.28678823f+.7094065f*(x[i+17]-x[i+6]);
	    final float ax=bl-el-fl,bx=cl-dl-gl;
	    final float cx=.38268343f*ax-.9238795f*bx;
	    final float dx=-.9238795f*ax-.38268343f*bx;
		final float em=(2f*bl+el+fl)*.9659258f+.44828773f*(fl-el);
	    final float fm=(2f*cl+dl+gl)*.70710677f+1.2247449f*(gl-dl);
	    final float ex=.19134171f*em-.46193975f*fm;
	    final float fx=-.46193975f*em-.19134171f*fm;
	    final float gm=1.6730326f*(cl+dl)-(cl-dl+2f*gl)*.25881904f,
		    gn=1.2247449f*(bl+el)-(bl-el+2f*fl)*.70710677f;
		final float hx=.19134171f*gm-.46193975f*gn,
			ix=-.46193975f*gm-.19134171f*gn;
		final float jx=ex-hx,kx=ex+hx,jy=fx-ix,ky=fx+ix;
	    final float lx=.8627299f*(x[i+5]+x[i+6])-.043577872f*(x[i+5]-x[i+6]+2f*x[i+17]),
		    hn=.8365163f*(x[i+4]+x[i+7])-.12940952f*(x[i+4]-x[i+7]+2f*x[i+16]),
		    io=.7848856f*(x[i+3]+x[i+8])-.21130913f*(x[i+3]-x[i+8]+2f*x[i+15]),
		    jo=.7094065f*(x[i+2]+x[i+9])-.28678823f*(x[i+2]-x[i+9]+2f*x[i+14]),
		    ko=.61237246f*(x[i+1]+x[i+10])-.35355338f*(x[i+1]-x[i+10]+2f*x[i+13]),
		    kp=.49673176f*(x[i+0]+x[i+11])-.40957603f*(x[i+0]-x[i+11]+2f*x[i+12]);
	    final float mx=lx-jo-ko,nx=hn-io-kp;
	    final float ox=.38268343f*mx-.9238795f*nx;
	    final float px=-.9238795f*mx-.38268343f*nx;
	    final float lp=.44828773f*(jo-ko)-(2f*lx+jo+ko)*.9659258f,
		    mp=1.2247449f*(io-kp)-(2f*hn+io+kp)*.70710677f;
	    final float np=.19134171f*lp-.46193975f*mp;
	    final float op=-.46193975f*lp-.19134171f*mp;
	    final float nm=(hn-io+2f*kp)*.25881904f-1.6730326f*(hn+io),
		    nn=(lx-jo+2f*ko)*.70710677f-1.2247449f*(lx+jo);
	    final float pp=.19134171f*nm-.46193975f*nn;
	    final float qp=-.46193975f*nm-.19134171f*nn;
	    final float qx=np-pp,rx=np+pp,sx=op-qp,tx=op+qp;
		// The first 18 outputs come in pairs of opposite sign (y[2]=-y[15], y[17]=-y[0],
		// y[13]=-y[4]) and the last 18 in equal pairs (y[20]=y[33], y[22]=y[31]), so only 18
		// distinct values are computed.
		y[15]=qx-jx;
		y[2]=-y[15];
		y[0]=qx+jx;
		y[17]=-y[0];
		y[1]=al-ap;
		y[16]=-y[1];
		y[12]=ox-cx;
		y[5]=-y[12];
		y[3]=ox+cx;
		y[14]=-y[3];
		y[4]=af;
		y[13]=-af;
		y[9]=rx-kx;
		y[8]=-y[9];
		y[6]=rx+kx;
		y[11]=-y[6];
		y[7]=ar;
		y[10]=-ar;
		y[33]=y[20]=jy-sx;
		y[18]=y[35]=jy+sx;
		y[19]=y[34]=am-aq;
		y[25]=y[28]=am+aq;
		y[30]=y[23]=dx-px;
		y[21]=y[32]=dx+px;
		y[31]=ag;
		y[22]=ag;
		y[27]=y[26]=ky-tx;
		y[24]=y[29]=ky+tx;
		// Type 2 goes to shortBlock, so from transform blocktype is any other value; a value
		// outside 0-3 throws ArrayIndexOutOfBoundsException here.
		final float[] win=windows[blocktype];
		for (i=0;i<36;i++)
			y[i]*=win[i];
	}
	
	/**
	 * Scratch for one block's 36 samples, shared by both block paths and overwritten on every
	 * transform call.
	 */
	private final float[] y=new float[36];
	/**
	 * Window 1 ends with six zeros and window 3 starts with six, which lines them up with the zero
	 * ends that shortBlock leaves in y; window 0 has no zeros.
	 */
	private static final float[][] windows={ // window [blocktype] [sample]
			{.043619387f,.13052619f,.21643962f,.3007058f,.38268343f,.4617486f,
				.53729963f,.6087614f,.6755902f,.7372773f,.7933533f,.8433914f,
				.8870108f,.9238795f,.95371693f,.976296f,.9914449f,.99904823f,
				.99904823f,.9914449f,.976296f,.95371693f,.9238795f,.8870108f,
				.8433914f,.7933533f,.7372773f,.6755902f,.6087614f,.53729963f,
				.4617486f,.38268343f,.3007058f,.21643962f,.13052619f,.043619387f},
			{.043619387f,.13052619f,.21643962f,.3007058f,.38268343f,.4617486f,
				.53729963f,.6087614f,.6755902f,.7372773f,.7933533f,.8433914f,
				.8870108f,.9238795f,.95371693f,.976296f,.9914449f,.99904823f,
				1f,1f,1f,1f,1f,1f,
				.9914449f,.9238795f,.7933533f,.6087614f,.38268343f,.13052619f,
				0f,0f,0f,0f,0f,0f},
			{0f,0f,0f,0f,0f,0f,
				0f,0f,0f,0f,0f,0f,
				0f,0f,0f,0f,0f,0f,
				0f,0f,0f,0f,0f,0f,
				0f,0f,0f,0f,0f,0f,
				0f,0f,0f,0f,0f,0f},
			{0f,0f,0f,0f,0f,0f,
				.13052619f,.38268343f,.6087614f,.7933533f,.9238795f,.9914449f,
				1f,1f,1f,1f,1f,1f,
				.99904823f,.9914449f,.976296f,.95371693f,.9238795f,.8870108f,
				.8433914f,.7933533f,.7372773f,.6755902f,.6087614f,.53729963f,
				.4617486f,.38268343f,.3007058f,.21643962f,.13052619f,.043619387f}
	};
}
