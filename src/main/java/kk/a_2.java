package kk;

/** Made once by MainApplication while it lists its packages; it holds nothing. */
public class a_2 {
  public a_2() {}
}
