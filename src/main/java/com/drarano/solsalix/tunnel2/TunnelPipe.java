package com.drarano.solsalix.tunnel2;

import com.drarano.solsalix.net.Request;

public abstract interface TunnelPipe
{
  public abstract int available();

  public abstract int read(TunnelPacket packet);

  public abstract void process(Request request, TunnelPacket packet, int size);

  public abstract int write(TunnelPacket packet);
}
