package com.melrinia.security.cipher;

import com.melrinia.security.core.GF2m;
import com.melrinia.security.core.Utils;

 public final class PublicKey2 {
	 
	  private ECDomain domain;
	  
	  private byte[] encodedX = null, encodedY = null, encodedCompressed = null;
	  private FieldPoint point;  
	 
	  /**
	   * Initializes the public key from its compressed form: the 
	   * X-coordinate of the public point, whose lowest bit carries the 
	   * sign of the Y-coordinate.
	   * 
	   * @param domain the EC group.
	   * @param xB the X-coordinate of this public key as an octet 
	   *           string in the compressed form.
	   * 
	   * @exception IllegalArgumentException if this is an invalid public key
	   */
	  public PublicKey2(ECDomain domain,byte[] xB) { 
	    GF2m gf=new GF2m(domain.getFieldWords());
	    int size= gf.getN();
	    int fx=domain.getFieldWords()[0];
	    int rt=domain.getCurveA();  
	    long[] a=domain.getCurveWords();
	    long[] x=LongArrayBits.fromBytes(xB, size);
	    // x must fit in m bits and in size * 8 bytes; otherwise it is not a field element.
	    if( LongArrayBits.bitLength(x)>fx || (Utils.byteLength( xB) ) >(size<<3)){
	      throw new IllegalArgumentException ("invalid compressed public key specified");
	    }
	    long[] y=new long[size];
	    // For x = 0, y is a repeated square of the curve word a, since no y/x ratio exists.
	    if( LongArrayBits.equalMagnitudes( x, gf.getZero())){
	      gf.squareRoot( a, y);
	    }
	    else{
	      // c is the received sign bit, kept before x is changed below.
	      int c=LongArrayBits.testBit( x, 0);
	      if(domain.isOptimalNormalBasis()){
	        int t=0;
	        for( int i=fx-1;i>=0;i--){
	          t ^= (x[size-1-(i>>>6)] >>> i);
	        }
	        t&=0x1;
	        // When the trace of x differs from the cofactor flag, the low bit was the sign and is
	        // flipped back.
	        if ( t!=rt){
	          GF2m.add( x, gf.getOne(), x);
	        }
	        domain.encodeTo( gf, x);
	      }
	      else{ 
	        int t=gf.trace( x);
	        int idx=0;
	          if ( t!=rt){
	            GF2m.add( x, gf.getOne(), x);
	          }
	      }
	          // t2 = (x^3 [+ x^2 when rt is 1] + a) / x^2. A root y of this gives the point, and a
	          // missing root means x is not on the curve.
	          long[] t1=new long[size];
	          long[] t2=new long[size]; 
	          gf.square( x, t1);
	          gf.multiply( x, t1, t2);
	          if( rt==1) GF2m.add( t2, t1, t2);
	          GF2m.add( t2, a, t2);
	          gf.invert( t1, t1);
	          gf.multiply( t2, t1, t2);
	        if( !gf.solveQuadraticEq( t2, y)){
	          throw new IllegalArgumentException ("invalid compressed public key specified");    
	        }
	        // Of the two roots y and y + 1, the one whose trace equals c is taken, then multiplied
	        // by x to get the Y-coordinate.
	        if( gf.trace( y)==c)
	          gf.multiply( x, y, y);
	        else{
	          GF2m.add( y, gf.getOne(), y);
	          gf.multiply( y, x, y);
	        } 
	    }
	    this.point=new FieldPoint( x, y); 
	    this.domain=domain;
	    //field point is valid
	    this.encodedCompressed= Utils.justifyArray( xB, 7+domain.getFieldWords()[0]>>>3 );  	    
	  }
	  
	  /**
	   * Initializes the public key from X- and Y-coordinates 
	   * comprising the EC public value.
	   * @param domain the EC group.
	   * @param xB the X-coordinate of this public key 
	   *           as an octet string.
	   * @param yB the Y-coordinate of this public key 
	   *           as an octet string.
	   * 
	   * @exception IllegalArgumentException if this is an invalid public key
	   */
	  public PublicKey2(ECDomain domain, byte[] xB, byte[] yB) {
	    PointMultiplier g=new PointMultiplier( domain);
	    int size= g.getWordCount();
	    int fx=domain.getFieldWords()[0];
	    long[] x, y;
	    if ( LongArrayBits.bitLength( x=LongArrayBits.fromBytes(xB, size))>fx 
	        || Utils.byteLength(xB)>(size<<3)) 
	      throw new IllegalArgumentException ("public key X-coordinate is not an element of GF(2^m)");	  
	    if ( LongArrayBits.bitLength( y=LongArrayBits.fromBytes(yB, size))>fx 
	        || Utils.byteLength(yB)>(size<<3))
	      throw new IllegalArgumentException ("public key Y-coordinate is not an element of GF(2^m)");
          this.point=new FieldPoint( x, y);
          
          // Coordinates are moved to the normal-basis form before verify(), which works in that
          // form.
          if( domain.isOptimalNormalBasis()) { 
            domain.encodeTo( g.getArith(), point.getXs() );
            domain.encodeTo( g.getArith(), point.getYs() );
          }
          boolean p=g.verify( point);
	  // Rejects points off the curve; the constructor fails before any field is set.
	  if ( !p) throw new IllegalArgumentException ("public key is not a point on the elliptic curve");
	  this.domain=domain;
	  int z=(7+domain.getFieldWords()[0])>>>3;
          this.encodedX= Utils.justifyArray( xB, z ); 
          this.encodedY= Utils.justifyArray( yB, z );
	}
	
	  /**
	   * Takes the point without checking it; the caller must pass a valid point.
	   */
	  PublicKey2( ECDomain domain, FieldPoint p){
	      this.domain=domain; this.point=p;    
	  }
	
	  /**
	   * Get X-coordinate of the EC public value as an octet string.
	   * 
	   * @return X-coordinate as an octet string.
	   */	  
	  public final synchronized byte[] getEncodedX() {
	    // The encodings are built lazily and cached under the object lock. Callers get copies, so
	    // the cache cannot be changed from outside.
	    if(encodedX==null){
	      final int z=(7+domain.getFieldWords()[0])>>>3;
	      if( domain.isOptimalNormalBasis()) {
	        GF2m gf=new GF2m(domain.getFieldWords());
	        long[] t1=new long[gf.getN()];
	        // A copy is decoded so that the stored point keeps its internal form.
	        LongArrayBits.copyRightAligned(point.getXs(),t1);
	        domain.decodeFrom( gf, t1);
	        this.encodedX= LongArrayBits.toByteArray( t1, z );
	      }
	      else
	      this.encodedX= LongArrayBits.toByteArray( point.getXs(), z );
	    }
	    return Utils.copy( this.encodedX );
	  }
	  
	  /**
	   * Get Y-coordinate of the EC public value as an octet string.
	   * 
	   * @return Y-coordinate as an octet string.
	   */	 
	  public final synchronized byte[] getEncodedY() {
	    if(encodedY==null){
	      final int z=(7+domain.getFieldWords()[0])>>>3;
	      if( domain.isOptimalNormalBasis()) {
	        GF2m gf=new GF2m(domain.getFieldWords());
	        long[] t1=new long[gf.getN()];
	        LongArrayBits.copyRightAligned(point.getYs(),t1); 
	        domain.decodeFrom( gf, t1);
	        this.encodedY= LongArrayBits.toByteArray( t1, z );
	      }
	      else
	        this.encodedY= LongArrayBits.toByteArray( point.getYs(), z );
	    }
	    return Utils.copy( this.encodedY );
	  }
	  
	  /**
	   * Get compressed form of the EC public value as an octet string.
	   * 
	   * @return compressed form as an octet string.
	   */	    
	  public final synchronized byte[] getEncodedCompressed() {	    
	    if( this.encodedCompressed==null){	    	    	                
	      GF2m gf=new GF2m(domain.getFieldWords());

	      int z=(7+domain.getFieldWords()[0])>>>3;
	      // The point with X = 0 encodes as all zero bytes.
	      if( LongArrayBits.equalMagnitudes( point.getXs(), gf.getZero())){
	        this.encodedCompressed= new byte[z];
	          return Utils.copy( this.encodedCompressed );
	      }
	      long[] t=new long[gf.getN()];
	      // t = y / x; its trace is the sign bit kept in the lowest bit of the compressed X.
	      gf.invert( point.getXs(), t);
	      gf.multiply( t, point.getYs(), t);
	      if(domain.isOptimalNormalBasis()) {
	        this.encodedCompressed= this.getEncodedX();
	        if( (encodedCompressed[encodedCompressed.length-1]&0x1)!=gf.trace( t)) encodedCompressed[encodedCompressed.length-1]^=1;
	      }
	      else 
		      if ( LongArrayBits.testBit( point.getXs(),0)!=gf.trace( t)) {
		        // The low bit is flipped by adding one, since in the polynomial basis the field
		        // element 1 is the lowest bit.
		        GF2m.add( point.getXs(), gf.getOne(), t);
		        this.encodedCompressed= LongArrayBits.toByteArray( t, z );
		      }
		      else
		        this.encodedCompressed= LongArrayBits.toByteArray( point.getXs(), z );
	    }
	    return Utils.copy( this.encodedCompressed );	    
	  }
	  
	  /**
	   * Constructs precomputing table with the predefined length for fast   
	   * multiplication [x]Q with this public point.
	   *  
	   * @param w window length in bits
	   */	
	  public final synchronized void multiplyPoint( int w) {       
	    // A window that normalizes to 0 clears the cache instead of building it.
	    if ( Utils.getWidthByOptLevel( w) != 0) {
	      FieldPoint[] t;
	      PointMultiplier g=new PointMultiplier( domain);
	      t=g.precompute( point, Utils.getWidthByOptLevel( w));
	      this.point.setCache( t);
	    }
	    else this.point.setCache( null);
	  }
	  
	  /**
	   * Set the value of cached multiplication table of vector points in the 
	   * octet string representation.
	   * @param buffer  the buffered table as encoded by 
	   *                {@link #getPrecomputedEncoded()} 
         */
	  public final synchronized void setEncodedPoint(byte[] buffer) {
          if( buffer != null) {
            PointMultiplier g=new PointMultiplier( domain);
            FieldPoint[] t=g.decodeTable( buffer);
            // As in ECDomain, entry 1 of a valid table is the point; a table of another key is refused.
            if( !point.equals( t[1]))
              throw new IllegalArgumentException("precomputations are not for current public key");
            point.setCache( t);
          }
	  else this.point.setCache( null);
	  }
	  
	  /**
	   * Get the cached multiplication table built by 
	   * {@link #multiplyPoint(int)} in the encoded octet string  
	   * representation.
	   * @return the encoded table, or null if there is none
         */
	  public final synchronized byte[] getPrecomputedEncoded(){
          byte[] ret=null;
          FieldPoint[] t;
          if( (t=point.getCache()) != null) {
            PointMultiplier g=new PointMultiplier( domain);
            ret=g.encodeTable( t);
          } 
          return ret; 
	  }

	public final ECDomain getDomain() { 
		return domain;
	} 

	final FieldPoint getPoint() {
		return point;
	} 
	}
