// Stand-in for the weblab client's generated flatbuffer table of one assignment, in the form of its Assignments table.
package com.amazon.weblab.mobile.model.flatbuffer;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public final class Assignment extends Table {
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public Assignment __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public String name() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public String version() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public String treatment() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public long cacheInsertionSecs() { int o = __offset(10); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public boolean canTrigger() { int o = __offset(12); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public boolean sampleTrigger() { int o = __offset(14); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public boolean isLocked() { int o = __offset(16); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }

  public static void startAssignment(FlatBufferBuilder builder) { builder.startObject(7); }
  public static void addName(FlatBufferBuilder builder, int nameOffset) { builder.addOffset(0, nameOffset, 0); }
  public static void addVersion(FlatBufferBuilder builder, int versionOffset) { builder.addOffset(1, versionOffset, 0); }
  public static void addTreatment(FlatBufferBuilder builder, int treatmentOffset) { builder.addOffset(2, treatmentOffset, 0); }
  public static void addCacheInsertionSecs(FlatBufferBuilder builder, long cacheInsertionSecs) { builder.addLong(3, cacheInsertionSecs, 0L); }
  public static void addCanTrigger(FlatBufferBuilder builder, boolean canTrigger) { builder.addBoolean(4, canTrigger, false); }
  public static void addSampleTrigger(FlatBufferBuilder builder, boolean sampleTrigger) { builder.addBoolean(5, sampleTrigger, false); }
  public static void addIsLocked(FlatBufferBuilder builder, boolean isLocked) { builder.addBoolean(6, isLocked, false); }
  public static int endAssignment(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
