/*
 * Reads and builds the root table of a FlatBuffers buffer that holds an app version, a session id,
 * a marketplace id and a vector of Assignment tables. Reading starts with getRootAsAssignments.
 * Each accessor then looks up its field in the table's vtable and returns null, or length zero,
 * when the field is absent. Building requires the strings and the assignment vector to exist in
 * the builder first; createAssignments then opens a four-field table and adds their offsets.
 */
package com.amazon.weblab.mobile.model.flatbuffer;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class Assignments extends Table {
  public static Assignments getRootAsAssignments(ByteBuffer _bb) { return getRootAsAssignments(_bb, new Assignments()); }
  /**
   * Switches the buffer to little-endian as FlatBuffers requires, then reads the root offset at
   * the current position and adds that position to get the table's start.
   */
  public static Assignments getRootAsAssignments(ByteBuffer _bb, Assignments obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public Assignments __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Vtable slots 4, 6, 8 and 10 are fields 0 to 3 (slot = 4 + 2 × index); they match the indices
   * used by the add methods below.
   */
  public String appVersion() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public String sessionId() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public String marketplaceId() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public Assignment treatmentAssignments(int j) { return treatmentAssignments(new Assignment(), j); }
  /**
   * Each vector element is a 4-byte offset that __indirect follows to the Assignment table;
   * passing obj in lets callers reuse one accessor object.
   */
  public Assignment treatmentAssignments(Assignment obj, int j) { int o = __offset(10); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int treatmentAssignmentsLength() { int o = __offset(10); return o != 0 ? __vector_len(o) : 0; }

  public static int createAssignments(FlatBufferBuilder builder,
      int app_versionOffset,
      int session_idOffset,
      int marketplace_idOffset,
      int treatment_assignmentsOffset) {
    // Field slots come from the indices in the add methods, so the order of these add calls does
    // not change where each field is read from.
    builder.startObject(4);
    Assignments.addTreatmentAssignments(builder, treatment_assignmentsOffset);
    Assignments.addMarketplaceId(builder, marketplace_idOffset);
    Assignments.addSessionId(builder, session_idOffset);
    Assignments.addAppVersion(builder, app_versionOffset);
    return Assignments.endAssignments(builder);
  }

  public static void addAppVersion(FlatBufferBuilder builder, int appVersionOffset) { builder.addOffset(0, appVersionOffset, 0); }
  public static void addSessionId(FlatBufferBuilder builder, int sessionIdOffset) { builder.addOffset(1, sessionIdOffset, 0); }
  public static void addMarketplaceId(FlatBufferBuilder builder, int marketplaceIdOffset) { builder.addOffset(2, marketplaceIdOffset, 0); }
  public static void addTreatmentAssignments(FlatBufferBuilder builder, int treatmentAssignmentsOffset) { builder.addOffset(3, treatmentAssignmentsOffset, 0); }
  /**
   * Elements are added from last to first because the builder writes back to front, which leaves
   * data[0] at index 0 when read.
   */
  public static int createTreatmentAssignmentsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static int endAssignments(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
