package MPEG1;

import java.util.Arrays;

/**
 * Decodes the audio data of Layer III frames (ISO/IEC 11172-3, 2.4.2.7 and 2.4.3.4) into 36 rows
 * of 32 subband samples per channel, through one HybridFilter per channel and subband.
 */
class Layer3 {
	/**
	 * Scale factor band boundaries in frequency lines, per sampling frequency index: long blocks
	 * (22 bands) and short blocks (13 bands per window).
	 */
	private static final int[][] LONG={
			{0,4,8,12,16,20,24,30,36,44,52,62,74,90,110,134,162,196,238,288,342,418,576},
			{0,4,8,12,16,20,24,30,36,42,50,60,72,88,106,128,156,190,230,276,330,384,576},
			{0,4,8,12,16,20,24,30,36,44,54,66,82,102,126,156,194,240,296,364,448,550,576}};
	private static final int[][] SHORT={
			{0,4,8,12,16,22,30,40,52,66,84,106,136,192},
			{0,4,8,12,16,22,28,38,50,64,80,100,126,192},
			{0,4,8,12,16,22,30,42,58,78,104,138,180,192}};
	private static final int[] PRETAB={0,0,0,0,0,0,0,0,0,0,0,1,1,1,1,2,2,3,3,3,2,0};
	private static final int[] SLEN1={0,0,0,0,3,1,1,1,2,2,2,3,3,3,4,4},
			SLEN2={0,1,2,3,0,1,2,3,1,2,3,1,2,3,2,3};
	/**
	 * The first long block band of each scfsi group, and the end of the last.
	 */
	private static final int[] SCFSI_BANDS={0,6,11,16,21};
	/**
	 * Alias reduction butterflies, from the coefficients c[i] of Table B.9.
	 */
	private static final float[] CS=new float[8],CA=new float[8];
	/**
	 * Intensity stereo factors of the left and right channel for positions 0 to 6.
	 */
	private static final float[] IS_LEFT=new float[7],IS_RIGHT=new float[7];
	/**
	 * |q|^(4/3) for every quantized value, up to 15 plus 13 linbits.
	 */
	private static final float[] POW43=new float[8207];
	static {
		final double[] c={-.6,-.535,-.33,-.185,-.095,-.041,-.0142,-.0037};
		for (int i=0;i<8;i++) {
			CS[i]=(float)(1/Math.sqrt(1+c[i]*c[i]));
			CA[i]=(float)(c[i]/Math.sqrt(1+c[i]*c[i]));
		}
		for (int i=0;i<7;i++) {
			final double s=Math.sin(i*Math.PI/12),co=Math.cos(i*Math.PI/12);
			IS_LEFT[i]=(float)(s/(s+co));
			IS_RIGHT[i]=(float)(co/(s+co));
		}
		for (int i=0;i<POW43.length;i++)
			POW43[i]=(float)Math.pow(i,4.0/3);
	}

	/**
	 * Side information of one granule of one channel.
	 */
	private static final class Granule {
		int part23,bigValues,globalGain,scalefacCompress,blockType,region0,region1,preflag,
			scalefacScale,count1Table;
		boolean mixed;
		final int[] table=new int[3],subblockGain=new int[3];
	}

	private final Granule[][] info={{new Granule(),new Granule()},{new Granule(),new Granule()}};
	private final int[][] scfsi=new int[2][4];
	private final int[][] sfLong=new int[2][22];
	private final int[][][] sfShort=new int[2][13][3];
	/**
	 * Main data of this and earlier frames; main_data_begin reaches back at most 511 bytes.
	 */
	private final byte[] reservoir=new byte[4096];
	private int reservoirLength;
	private final BitReader main=new BitReader(reservoir);
	private final int[] q=new int[576];
	private final float[][] xr=new float[2][576];
	private final float[] reordered=new float[576];
	private final boolean[] intensity=new boolean[576];
	private final HybridFilter[][] hybrid=new HybridFilter[2][32];

	Layer3(float[][][] samples) {
		for (int ch=0;ch<2;ch++)
			for (int sb=0;sb<32;sb++)
				hybrid[ch][sb]=new HybridFilter(samples[ch],sb);
	}

	/**
	 * Decodes one frame whose side information starts at the position of side, its main data
	 * following it up to byte frameLength of frame. Returns false if the main data that
	 * main_data_begin points at is not there, such as at the start of a cut stream.
	 */
	boolean decode(BitReader side,byte[] frame,int frameLength,int nch,int sf,int mode,int modeExt)
	throws StreamFormatException {
		final int mainDataBegin=side.get(9);
		side.get(nch==1?5:3);
		for (int ch=0;ch<nch;ch++)
			for (int band=0;band<4;band++)
				scfsi[ch][band]=side.get1();
		for (int gr=0;gr<2;gr++)
			for (int ch=0;ch<nch;ch++) {
				final Granule g=info[gr][ch];
				g.part23=side.get(12);
				g.bigValues=side.get(9);
				g.globalGain=side.get(8);
				g.scalefacCompress=side.get(4);
				if (side.get1()==1) {
					g.blockType=side.get(2);
					g.mixed=side.get1()==1;
					for (int i=0;i<2;i++)
						g.table[i]=side.get(5);
					for (int w=0;w<3;w++)
						g.subblockGain[w]=side.get(3);
					g.region0=g.blockType==2&&!g.mixed?8:7;
					g.region1=20-g.region0;
				}else {
					g.blockType=0;
					g.mixed=false;
					for (int i=0;i<3;i++)
						g.table[i]=side.get(5);
					g.region0=side.get(4);
					g.region1=side.get(3);
				}
				g.preflag=side.get1();
				g.scalefacScale=side.get1();
				g.count1Table=side.get1();
			}
		final int mainStart=side.pos>>3,length=frameLength-mainStart;
		System.arraycopy(frame,mainStart,reservoir,reservoirLength,length);
		final int start=reservoirLength-mainDataBegin;
		reservoirLength+=length;
		try {
			if (start<0)
				return false;
			main.pos=start*8;
			for (int gr=0;gr<2;gr++) {
				for (int ch=0;ch<nch;ch++) {
					final Granule g=info[gr][ch];
					final int end=main.pos+g.part23;
					if (end>reservoirLength*8)
						throw new StreamFormatException("Main data past the frame's end");
					scalefactors(g,ch,gr);
					huffman(g,end,sf);
					main.pos=end;
					requantize(g,xr[ch],sf,ch);
				}
				if (mode==1&&modeExt!=0)
					stereo(info[gr][1],sf,(modeExt&2)!=0,(modeExt&1)!=0);
				for (int ch=0;ch<nch;ch++)
					hybrid(info[gr][ch],xr[ch],sf,ch,gr);
			}
			return true;
		}finally {
			if (reservoirLength>511) {
				System.arraycopy(reservoir,reservoirLength-511,reservoir,0,511);
				reservoirLength=511;
			}
		}
	}

	private void scalefactors(Granule g,int ch,int gr) {
		final int slen1=SLEN1[g.scalefacCompress],slen2=SLEN2[g.scalefacCompress];
		final int[] l=sfLong[ch];
		if (g.blockType==2) {
			int sfb=0;
			if (g.mixed) {
				for (;sfb<8;sfb++)
					l[sfb]=main.get(slen1);
				sfb=3;
			}
			for (;sfb<12;sfb++)
				for (int w=0;w<3;w++)
					sfShort[ch][sfb][w]=main.get(sfb<6?slen1:slen2);
		}else
			for (int band=0;band<4;band++)
				// With scfsi set, the second granule keeps the first one's scale factors.
				if (gr==0||scfsi[ch][band]==0)
					for (int sfb=SCFSI_BANDS[band];sfb<SCFSI_BANDS[band+1];sfb++)
						l[sfb]=main.get(band<2?slen1:slen2);
	}

	/**
	 * Reads the big values and count1 regions up to bit end into q, and zeros the rest.
	 */
	private void huffman(Granule g,int end,int sf) throws StreamFormatException {
		final int bigValues=g.bigValues*2;
		if (bigValues>576)
			throw new StreamFormatException("big_values over 288");
		final int region1,region2;
		if (g.blockType!=0) {
			region1=36;
			region2=576;
		}else {
			region1=LONG[sf][Math.min(g.region0+1,22)];
			region2=LONG[sf][Math.min(g.region0+g.region1+2,22)];
		}
		int i=0;
		for (;i<bigValues;i+=2) {
			final int t=g.table[i<region1?0:i<region2?1:2];
			final int[] tree=Huffman.TREES[t];
			if (tree==null)
				throw new StreamFormatException("Huffman table "+t);
			final int v=Huffman.decode(tree,main);
			q[i]=bigValue(v>>4,Huffman.LINBITS[t]);
			q[i+1]=bigValue(v&15,Huffman.LINBITS[t]);
		}
		final int[] quads=Huffman.TREES[32];
		while (i+4<=576&&main.pos<end) {
			final int v=g.count1Table==0?Huffman.decode(quads,main):15-main.get(4);
			int x0=v>>3,x1=v>>2&1,x2=v>>1&1,x3=v&1;
			if (x0!=0&&main.get1()==1) x0=-1;
			if (x1!=0&&main.get1()==1) x1=-1;
			if (x2!=0&&main.get1()==1) x2=-1;
			if (x3!=0&&main.get1()==1) x3=-1;
			// A quadruple that runs past part2_3_length is not part of the granule.
			if (main.pos>end)
				break;
			q[i++]=x0;
			q[i++]=x1;
			q[i++]=x2;
			q[i++]=x3;
		}
		Arrays.fill(q,i,576,0);
	}

	private int bigValue(int x,int linbits) {
		if (x==15&&linbits>0)
			x+=main.get(linbits);
		return x!=0&&main.get1()==1?-x:x;
	}

	/**
	 * Scales q into x, band by band, still in the bitstream's order of short block windows.
	 */
	private void requantize(Granule g,float[] x,int sf,int ch) {
		final double gain=(g.globalGain-210)/4.0,mult=g.scalefacScale==0?.5:1;
		int sfb=0,line=0;
		if (g.blockType!=2||g.mixed)
			for (final int end=g.blockType==2?36:576;line<end;sfb++) {
				final int next=LONG[sf][sfb+1];
				scale(x,line,next,gain-mult*(sfLong[ch][sfb]+g.preflag*PRETAB[sfb]));
				line=next;
			}
		if (g.blockType==2)
			for (sfb=g.mixed?3:0;sfb<13;sfb++) {
				final int width=SHORT[sf][sfb+1]-SHORT[sf][sfb];
				for (int w=0;w<3;w++,line+=width)
					scale(x,line,line+width,gain-2*g.subblockGain[w]-mult*sfShort[ch][sfb][w]);
			}
	}

	private void scale(float[] x,int from,int to,double exponent) {
		final float f=(float)Math.pow(2,exponent);
		for (int i=from;i<to;i++)
			x[i]=q[i]<0?-f*POW43[-q[i]]:f*POW43[q[i]];
	}

	/**
	 * Joint stereo: intensity stereo in the bands above the right channel's last nonzero line,
	 * then middle/side stereo in the others.
	 */
	private void stereo(Granule g,int sf,boolean ms,boolean is) {
		final float[] l=xr[0],r=xr[1];
		Arrays.fill(intensity,false);
		if (is) {
			int sfb=0;
			if (g.blockType!=2||g.mixed) {
				final int end=g.blockType==2?36:576,bands=g.blockType==2?8:22;
				// Long bands take part only when no short band of the right channel is nonzero.
				int last=-1;
				for (int i=0;i<576;i++)
					if (r[i]!=0)
						last=i;
				if (last<end) {
					while (sfb<bands&&LONG[sf][sfb+1]<=last)
						sfb++;
					if (last>=0)
						sfb++;
					for (;sfb<bands;sfb++)
						intensity(LONG[sf][sfb],LONG[sf][sfb+1],sfLong[1][Math.min(sfb,20)]);
				}
				sfb=3;
			}
			if (g.blockType==2)
				for (int w=0;w<3;w++) {
					// The bands of window w lie at 3*start+w*width in this order.
					int last=-1;
					for (int b=sfb;b<13;b++) {
						final int width=SHORT[sf][b+1]-SHORT[sf][b],from=3*SHORT[sf][b]+w*width;
						for (int i=from;i<from+width;i++)
							if (r[i]!=0)
								last=b;
					}
					for (int b=Math.max(sfb,last+1);b<13;b++) {
						final int width=SHORT[sf][b+1]-SHORT[sf][b],from=3*SHORT[sf][b]+w*width;
						intensity(from,from+width,sfShort[1][Math.min(b,11)][w]);
					}
				}
		}
		if (ms)
			for (int i=0;i<576;i++)
				if (!intensity[i]) {
					final float m=l[i],s=r[i];
					l[i]=(m+s)*.70710677f;
					r[i]=(m-s)*.70710677f;
				}
	}

	/**
	 * Spreads the left channel's lines from..to over both channels, unless the position is the
	 * illegal 7.
	 */
	private void intensity(int from,int to,int pos) {
		if (pos>=7)
			return;
		final float[] l=xr[0],r=xr[1];
		for (int i=from;i<to;i++) {
			r[i]=l[i]*IS_RIGHT[pos];
			l[i]*=IS_LEFT[pos];
			intensity[i]=true;
		}
	}

	/**
	 * Reorders short blocks, reduces aliasing between long block subbands, and runs the hybrid
	 * filters of all 32 subbands into rows 18*gr to 18*gr+17.
	 */
	private void hybrid(Granule g,float[] x,int sf,int ch,int gr) {
		if (g.blockType==2) {
			// From window after window within a band to the three windows' lines interleaved.
			for (int sfb=g.mixed?3:0;sfb<13;sfb++) {
				final int width=SHORT[sf][sfb+1]-SHORT[sf][sfb],start=3*SHORT[sf][sfb];
				for (int w=0;w<3;w++)
					for (int f=0;f<width;f++)
						reordered[start+3*f+w]=x[start+w*width+f];
			}
			final int from=g.mixed?36:0;
			System.arraycopy(reordered,from,x,from,576-from);
		}
		for (int sb=1;sb<(g.blockType!=2?32:g.mixed?2:0);sb++)
			for (int i=0;i<8;i++) {
				final int a=18*sb-1-i,b=18*sb+i;
				final float xa=x[a],xb=x[b];
				x[a]=xa*CS[i]-xb*CA[i];
				x[b]=xb*CS[i]+xa*CA[i];
			}
		for (int sb=0;sb<32;sb++) {
			boolean zero=true;
			for (int i=18*sb;i<18*sb+18&&zero;i++)
				zero=x[i]==0;
			if (zero)
				hybrid[ch][sb].zeros(gr);
			else
				hybrid[ch][sb].transform(x,g.mixed&&sb<2?0:g.blockType,gr);
		}
	}
}
