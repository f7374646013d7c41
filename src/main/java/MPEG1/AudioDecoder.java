package MPEG1;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

/**
 * Decodes an MPEG-1 audio stream (ISO/IEC 11172-3, Layer I, II or III) on its own thread into
 * signed 16-bit little-endian PCM, channels interleaved, written to the output a frame at a time.
 * Decoding waits for the output and ends at the input's end or on an I/O error of either stream.
 */
public class AudioDecoder {
	/**
	 * Bit rates in kbit/s per layer and bit rate index; index 0 (free format) is not decoded.
	 */
	private static final int[][] BITRATES={
			{0,32,64,96,128,160,192,224,256,288,320,352,384,416,448},
			{0,32,48,56,64,80,96,112,128,160,192,224,256,320,384},
			{0,32,40,48,56,64,80,96,112,128,160,192,224,256,320}};
	private static final int[] FREQUENCIES={44100,48000,32000};
	/**
	 * Layer I and II scale factors, 2^(1-i/3).
	 */
	private static final float[] SCALE=new float[64];
	/**
	 * The numbers of quantization levels of Layer II (Table B.4).
	 */
	private static final int[] LEVELS={3,5,7,9,15,31,63,127,255,511,1023,2047,4095,8191,16383,
		32767,65535};
	/**
	 * The Layer II allocation classes: for each allocation value from 1 on, an index into LEVELS.
	 * There are 2^nbal-1 of them, nbal being the allocation's bit count.
	 */
	private static final int[][] CLASSES={
			{0,1,16},
			{0,1,2,3,4,5,16},
			{0,1,3,4,5,6,7},
			{0,1,2,3,4,5,6,7,8,9,10,11,12,13,16},
			{0,1,3,4,5,6,7,8,9,10,11,12,13,14,15},
			{0,2,4,5,6,7,8,9,10,11,12,13,14,15,16}};
	/**
	 * The Layer II allocation tables B.2a to B.2d: the class of each subband below sblimit.
	 */
	private static final String[] ALLOCATION={
			"555333333331111111111110000",
			"555333333331111111111110000000",
			"44222222",
			"442222222222"};
	static {
		for (int i=0;i<63;i++)
			SCALE[i]=(float)Math.pow(2,1-i/3.0);
	}

	private final InputStream input;
	private OutputStream output;
	private AudioFormat format;
	/**
	 * Set once the first frame header is read or decoding has ended, whichever comes first.
	 */
	private boolean started;
	private boolean finished;

	private final byte[] frame=new byte[1732];
	private final BitReader bits=new BitReader(frame);
	/**
	 * Subband samples per channel, 36 rows of 32 subbands, for the synthesis filters.
	 */
	private final float[][][] samples=new float[2][36][32];
	private final float[][] pcm=new float[2][32];
	private final PolyphaseFilter[] synthesis={
			new PolyphaseFilter(pcm[0]),new PolyphaseFilter(pcm[1])};
	private final byte[] bytes=new byte[36*32*2*2];
	private final int[][] allocation=new int[2][32];
	private final int[][] scfsi=new int[2][32];
	private final float[][][] scalefactors=new float[2][32][3];
	private Layer3 layer3;

	/**
	 * Starts decoding the stream on a new thread. Output is written once setOutput is called.
	 */
	public AudioDecoder(InputStream input) {
		this.input=new BufferedInputStream(input);
		new AudioThread(this).start();
	}

	/**
	 * Waits for the first frame header and returns the format of the decoded samples, or null if
	 * the stream holds no MPEG-1 audio frame.
	 */
	public synchronized AudioFormat getFormat() {
		try {
			while (!started)
				wait();
		}catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
		return format;
	}

	public synchronized void setOutput(OutputStream out) {
		output=out;
		notifyAll();
	}

	public synchronized void waitFinish() throws InterruptedException {
		while (!finished)
			wait();
	}

	public synchronized boolean isFinished() {
		return finished;
	}

	void decode() {
		try {
			// An ID3v2 tag at the start may hold bytes that look like a frame header: it is
			// passed over whole, its size being 7 bits a byte.
			input.mark(10);
			for (int i=0;i<10;i++)
				frame[i]=(byte)input.read();
			if (frame[0]=='I'&&frame[1]=='D'&&frame[2]=='3')
				for (int n=(frame[6]<<21|frame[7]<<14|frame[8]<<7|frame[9])+((frame[5]&16)!=0?10:0);
					n>0&&input.read()>=0;n--);
			else
				input.reset();
			int header=0;
			for (int b;(b=input.read())>=0;) {
				header=header<<8|b;
				final int length=frameLength(header);
				if (length==0)
					continue;
				for (int i=0;i<4;i++)
					frame[i]=(byte)(header>>(24-8*i));
				for (int n=4,r;n<length;n+=r)
					if ((r=input.read(frame,n,length-n))<0)
						return;
				header=0;
				final int nch=(frame[3]>>6&3)==3?1:2;
				synchronized (this) {
					if (!started) {
						format=new AudioFormat(FREQUENCIES[frame[2]>>2&3],16,nch,true,false);
						started=true;
						notifyAll();
					}
					while (output==null)
						wait();
				}
				final int rows;
				try {
					rows=decodeFrame(length,nch);
				}catch (StreamFormatException ex) {
					continue;
				}
				output.write(bytes,0,rows*32*nch*2);
			}
		}catch (IOException ex) {
		}catch (InterruptedException ex) {
		}finally {
			synchronized (this) {
				started=true;
				finished=true;
				notifyAll();
			}
		}
	}

	/**
	 * Returns the length in bytes of the frame that header starts, or 0 if header is no MPEG-1
	 * audio frame header.
	 */
	private static int frameLength(int header) {
		final int layer=4-(header>>17&3),bitrate=header>>12&15,frequency=header>>10&3;
		if (header>>>19!=0x1fff||layer==4||bitrate==0||bitrate==15||frequency==3||(header&3)==2)
			return 0;
		final int padding=header>>9&1,rate=BITRATES[layer-1][bitrate]*1000;
		if (layer==1)
			return (12*rate/FREQUENCIES[frequency]+padding)*4;
		return 144*rate/FREQUENCIES[frequency]+padding;
	}

	/**
	 * Decodes the frame into bytes and returns its number of rows of 32 samples per channel.
	 */
	private int decodeFrame(int length,int nch) throws StreamFormatException {
		final int layer=4-(frame[1]>>1&3),mode=frame[3]>>6&3,modeExt=frame[3]>>4&3,
			frequency=frame[2]>>2&3;
		// Joint stereo codes the subbands from bound up as one channel in Layers I and II.
		final int bound=mode==1?4*(modeExt+1):32;
		// The CRC after the header, if any, is not checked.
		bits.pos=(frame[1]&1)==0?48:32;
		final int rows;
		if (layer==1)
			rows=layer1(nch,bound);
		else if (layer==2) {
			final int rate=BITRATES[1][frame[2]>>4&15]/nch;
			final int table=rate<=48?(frequency==2?3:2):rate<=80||frequency==1?0:1;
			rows=layer2(nch,bound,ALLOCATION[table]);
		}else {
			if (layer3==null)
				layer3=new Layer3(samples);
			if (!layer3.decode(bits,frame,length,nch,frequency,mode,modeExt)) {
				Arrays.fill(bytes,(byte)0);
				return 36;
			}
			rows=36;
		}
		for (int row=0;row<rows;row++)
			for (int ch=0;ch<nch;ch++) {
				synthesis[ch].filter(samples[ch][row]);
				for (int i=0;i<32;i++) {
					final int s=Math.max(-32768,Math.min(32767,Math.round(pcm[ch][i])));
					final int at=((row*32+i)*nch+ch)*2;
					bytes[at]=(byte)s;
					bytes[at+1]=(byte)(s>>8);
				}
			}
		return rows;
	}

	private int layer1(int nch,int bound) throws StreamFormatException {
		for (int sb=0;sb<32;sb++)
			for (int ch=0;ch<nch;ch++)
				if ((allocation[ch][sb]=sb<bound||ch==0?bits.get(4):allocation[0][sb])==15)
					throw new StreamFormatException("Layer I allocation 15");
		for (int sb=0;sb<32;sb++)
			for (int ch=0;ch<nch;ch++)
				if (allocation[ch][sb]!=0)
					scalefactors[ch][sb][0]=SCALE[bits.get(6)];
		for (int row=0;row<12;row++)
			for (int sb=0;sb<32;sb++) {
				int v=0;
				for (int ch=0;ch<nch;ch++) {
					final int n=allocation[ch][sb];
					if (n==0)
						samples[ch][row][sb]=0;
					else {
						if (sb<bound||ch==0)
							v=bits.get(n+1);
						samples[ch][row][sb]=requantize(v,(2<<n)-1)*scalefactors[ch][sb][0];
					}
				}
			}
		return 12;
	}

	private int layer2(int nch,int bound,String classes) {
		final int sblimit=classes.length();
		for (int sb=0;sb<sblimit;sb++) {
			final int nbal=32-Integer.numberOfLeadingZeros(CLASSES[classes.charAt(sb)-'0'].length);
			for (int ch=0;ch<nch;ch++)
				allocation[ch][sb]=sb<bound||ch==0?bits.get(nbal):allocation[0][sb];
		}
		for (int sb=0;sb<sblimit;sb++)
			for (int ch=0;ch<nch;ch++)
				if (allocation[ch][sb]!=0)
					scfsi[ch][sb]=bits.get(2);
		for (int sb=0;sb<sblimit;sb++)
			for (int ch=0;ch<nch;ch++)
				if (allocation[ch][sb]!=0) {
					final float[] s=scalefactors[ch][sb];
					// scfsi: 0 sends three scale factors, 1 and 3 two, 2 one for all parts.
					s[0]=SCALE[bits.get(6)];
					s[1]=scfsi[ch][sb]==0||scfsi[ch][sb]==3?SCALE[bits.get(6)]:s[0];
					s[2]=scfsi[ch][sb]==0||scfsi[ch][sb]==1?SCALE[bits.get(6)]:s[1];
				}
		final int[] v=new int[3];
		for (int gr=0;gr<12;gr++)
			for (int sb=0;sb<32;sb++)
				for (int ch=0;ch<nch;ch++) {
					final int a=sb<sblimit?allocation[ch][sb]:0;
					if (a==0) {
						for (int s=0;s<3;s++)
							samples[ch][3*gr+s][sb]=0;
						continue;
					}
					final int n=LEVELS[CLASSES[classes.charAt(sb)-'0'][a-1]];
					if (sb<bound||ch==0)
						if (n==3||n==5||n==9) {
							// 3, 5 or 9 levels: three samples in one code, the first lowest.
							int code=bits.get(32-Integer.numberOfLeadingZeros(n*n*n-1));
							for (int s=0;s<3;s++,code/=n)
								v[s]=code%n;
						}else
							for (int s=0;s<3;s++)
								v[s]=bits.get(32-Integer.numberOfLeadingZeros(n));
					for (int s=0;s<3;s++)
						samples[ch][3*gr+s][sb]=requantize(v[s],n)*scalefactors[ch][sb][gr>>2];
				}
		return 36;
	}

	/**
	 * The Layer I and II requantization of a code of n levels, n being odd: -(n-1)/n to (n-1)/n.
	 */
	private static float requantize(int v,int n) {
		return (float)(2*v+1-n)/n;
	}
}
