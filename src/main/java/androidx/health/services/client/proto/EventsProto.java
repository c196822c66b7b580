package androidx.health.services.client.proto;

import androidx.health.services.client.proto.ResponsesProto.AvailabilityResponse;
import androidx.health.services.client.proto.ResponsesProto.DataPointsResponse;
import androidx.health.services.client.proto.ResponsesProto.ExerciseLapSummaryResponse;
import androidx.health.services.client.proto.ResponsesProto.ExerciseUpdateResponse;
import androidx.health.services.client.proto.ResponsesProto.PassiveMonitoringUpdateResponse;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class EventsProto {
   private EventsProto() {
   }

   public static void registerAllExtensions(ExtensionRegistryLite registry) {
   }

   public interface ExerciseUpdateListenerEventOrBuilder extends MessageLiteOrBuilder {
      boolean hasExerciseUpdateResponse();

      ExerciseUpdateResponse getExerciseUpdateResponse();

      boolean hasLapSummaryResponse();

      ExerciseLapSummaryResponse getLapSummaryResponse();

      boolean hasAvailabilityResponse();

      AvailabilityResponse getAvailabilityResponse();

      ExerciseUpdateListenerEvent.EventCase getEventCase();
   }

   public static final class ExerciseUpdateListenerEvent extends GeneratedMessageLite<ExerciseUpdateListenerEvent, ExerciseUpdateListenerEvent.Builder> implements ExerciseUpdateListenerEventOrBuilder {
      private int eventCase_ = 0;
      private Object event_;
      public static final int EXERCISE_UPDATE_RESPONSE_FIELD_NUMBER = 1;
      public static final int LAP_SUMMARY_RESPONSE_FIELD_NUMBER = 2;
      public static final int AVAILABILITY_RESPONSE_FIELD_NUMBER = 3;
      private int bitField0_;
      private static final ExerciseUpdateListenerEvent DEFAULT_INSTANCE;
      private static volatile Parser<ExerciseUpdateListenerEvent> PARSER;

      private ExerciseUpdateListenerEvent() {
      }

      public EventCase getEventCase() {
         return EventCase.forNumber(this.eventCase_);
      }

      private void clearEvent() {
         this.eventCase_ = 0;
         this.event_ = null;
      }

      public boolean hasExerciseUpdateResponse() {
         return this.eventCase_ == 1;
      }

      public ExerciseUpdateResponse getExerciseUpdateResponse() {
         return this.eventCase_ == 1 ? (ExerciseUpdateResponse)this.event_ : ExerciseUpdateResponse.getDefaultInstance();
      }

      private void setExerciseUpdateResponse(ExerciseUpdateResponse value) {
         value.getClass();
         this.event_ = value;
         this.eventCase_ = 1;
      }

      private void setExerciseUpdateResponse(ExerciseUpdateResponse.Builder builderForValue) {
         this.event_ = builderForValue.build();
         this.eventCase_ = 1;
      }

      private void mergeExerciseUpdateResponse(ExerciseUpdateResponse value) {
         value.getClass();
         if (this.eventCase_ == 1 && this.event_ != ExerciseUpdateResponse.getDefaultInstance()) {
            this.event_ = ExerciseUpdateResponse.newBuilder((ExerciseUpdateResponse)this.event_).mergeFrom(value).buildPartial();
         } else {
            this.event_ = value;
         }

         this.eventCase_ = 1;
      }

      private void clearExerciseUpdateResponse() {
         if (this.eventCase_ == 1) {
            this.eventCase_ = 0;
            this.event_ = null;
         }

      }

      public boolean hasLapSummaryResponse() {
         return this.eventCase_ == 2;
      }

      public ExerciseLapSummaryResponse getLapSummaryResponse() {
         return this.eventCase_ == 2 ? (ExerciseLapSummaryResponse)this.event_ : ExerciseLapSummaryResponse.getDefaultInstance();
      }

      private void setLapSummaryResponse(ExerciseLapSummaryResponse value) {
         value.getClass();
         this.event_ = value;
         this.eventCase_ = 2;
      }

      private void setLapSummaryResponse(ExerciseLapSummaryResponse.Builder builderForValue) {
         this.event_ = builderForValue.build();
         this.eventCase_ = 2;
      }

      private void mergeLapSummaryResponse(ExerciseLapSummaryResponse value) {
         value.getClass();
         if (this.eventCase_ == 2 && this.event_ != ExerciseLapSummaryResponse.getDefaultInstance()) {
            this.event_ = ExerciseLapSummaryResponse.newBuilder((ExerciseLapSummaryResponse)this.event_).mergeFrom(value).buildPartial();
         } else {
            this.event_ = value;
         }

         this.eventCase_ = 2;
      }

      private void clearLapSummaryResponse() {
         if (this.eventCase_ == 2) {
            this.eventCase_ = 0;
            this.event_ = null;
         }

      }

      public boolean hasAvailabilityResponse() {
         return this.eventCase_ == 3;
      }

      public AvailabilityResponse getAvailabilityResponse() {
         return this.eventCase_ == 3 ? (AvailabilityResponse)this.event_ : AvailabilityResponse.getDefaultInstance();
      }

      private void setAvailabilityResponse(AvailabilityResponse value) {
         value.getClass();
         this.event_ = value;
         this.eventCase_ = 3;
      }

      private void setAvailabilityResponse(AvailabilityResponse.Builder builderForValue) {
         this.event_ = builderForValue.build();
         this.eventCase_ = 3;
      }

      private void mergeAvailabilityResponse(AvailabilityResponse value) {
         value.getClass();
         if (this.eventCase_ == 3 && this.event_ != AvailabilityResponse.getDefaultInstance()) {
            this.event_ = AvailabilityResponse.newBuilder((AvailabilityResponse)this.event_).mergeFrom(value).buildPartial();
         } else {
            this.event_ = value;
         }

         this.eventCase_ = 3;
      }

      private void clearAvailabilityResponse() {
         if (this.eventCase_ == 3) {
            this.eventCase_ = 0;
            this.event_ = null;
         }

      }

      public static ExerciseUpdateListenerEvent parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
         return (ExerciseUpdateListenerEvent)parseFrom(DEFAULT_INSTANCE, data);
      }

      public static ExerciseUpdateListenerEvent parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return (ExerciseUpdateListenerEvent)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
      }

      public static ExerciseUpdateListenerEvent parseFrom(ByteString data) throws InvalidProtocolBufferException {
         return (ExerciseUpdateListenerEvent)parseFrom(DEFAULT_INSTANCE, data);
      }

      public static ExerciseUpdateListenerEvent parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return (ExerciseUpdateListenerEvent)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
      }

      public static ExerciseUpdateListenerEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
         return (ExerciseUpdateListenerEvent)parseFrom(DEFAULT_INSTANCE, data);
      }

      public static ExerciseUpdateListenerEvent parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return (ExerciseUpdateListenerEvent)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
      }

      public static ExerciseUpdateListenerEvent parseFrom(InputStream input) throws IOException {
         return (ExerciseUpdateListenerEvent)parseFrom(DEFAULT_INSTANCE, input);
      }

      public static ExerciseUpdateListenerEvent parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return (ExerciseUpdateListenerEvent)parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      }

      public static ExerciseUpdateListenerEvent parseDelimitedFrom(InputStream input) throws IOException {
         return (ExerciseUpdateListenerEvent)parseDelimitedFrom(DEFAULT_INSTANCE, input);
      }

      public static ExerciseUpdateListenerEvent parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return (ExerciseUpdateListenerEvent)parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      }

      public static ExerciseUpdateListenerEvent parseFrom(CodedInputStream input) throws IOException {
         return (ExerciseUpdateListenerEvent)parseFrom(DEFAULT_INSTANCE, input);
      }

      public static ExerciseUpdateListenerEvent parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return (ExerciseUpdateListenerEvent)parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      }

      public static Builder newBuilder() {
         return (Builder)DEFAULT_INSTANCE.createBuilder();
      }

      public static Builder newBuilder(ExerciseUpdateListenerEvent prototype) {
         return (Builder)DEFAULT_INSTANCE.createBuilder(prototype);
      }

      protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
         switch(method) {
         case NEW_MUTABLE_INSTANCE:
            return new ExerciseUpdateListenerEvent();
         case NEW_BUILDER:
            return new Builder();
         case BUILD_MESSAGE_INFO:
            Object[] objects = new Object[]{"event_", "eventCase_", "bitField0_", ExerciseUpdateResponse.class, ExerciseLapSummaryResponse.class, AvailabilityResponse.class};
            String info = "\u0001\u0003\u0001\u0001\u0001\u0003\u0003\u0000\u0000\u0000\u0001<\u0000\u0002<\u0000\u0003<\u0000";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
         case GET_DEFAULT_INSTANCE:
            return DEFAULT_INSTANCE;
         case GET_PARSER:
            Parser<ExerciseUpdateListenerEvent> parser = PARSER;
            if (parser == null) {
               synchronized(ExerciseUpdateListenerEvent.class) {
                  parser = PARSER;
                  if (parser == null) {
                     PARSER = parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                  }
               }
            }

            return parser;
         case GET_MEMOIZED_IS_INITIALIZED:
            return (byte)1;
         case SET_MEMOIZED_IS_INITIALIZED:
            return null;
         default:
            throw new UnsupportedOperationException();
         }
      }

      public static ExerciseUpdateListenerEvent getDefaultInstance() {
         return DEFAULT_INSTANCE;
      }

      public static Parser<ExerciseUpdateListenerEvent> parser() {
         return DEFAULT_INSTANCE.getParserForType();
      }

      static {
         GeneratedMessageLite.registerDefaultInstance(ExerciseUpdateListenerEvent.class, DEFAULT_INSTANCE = new ExerciseUpdateListenerEvent());
      }

      public static final class Builder extends GeneratedMessageLite.Builder<ExerciseUpdateListenerEvent, Builder> implements ExerciseUpdateListenerEventOrBuilder {
         private Builder() {
            super(ExerciseUpdateListenerEvent.DEFAULT_INSTANCE);
         }

         public EventCase getEventCase() {
            return ((ExerciseUpdateListenerEvent)this.instance).getEventCase();
         }

         public Builder clearEvent() {
            this.copyOnWrite();
            ((ExerciseUpdateListenerEvent)this.instance).clearEvent();
            return this;
         }

         public boolean hasExerciseUpdateResponse() {
            return ((ExerciseUpdateListenerEvent)this.instance).hasExerciseUpdateResponse();
         }

         public ExerciseUpdateResponse getExerciseUpdateResponse() {
            return ((ExerciseUpdateListenerEvent)this.instance).getExerciseUpdateResponse();
         }

         public Builder setExerciseUpdateResponse(ExerciseUpdateResponse value) {
            this.copyOnWrite();
            ((ExerciseUpdateListenerEvent)this.instance).setExerciseUpdateResponse(value);
            return this;
         }

         public Builder setExerciseUpdateResponse(androidx.health.services.client.proto.ResponsesProto.ExerciseUpdateResponse.Builder builderForValue) {
            this.copyOnWrite();
            ((ExerciseUpdateListenerEvent)this.instance).setExerciseUpdateResponse(builderForValue);
            return this;
         }

         public Builder mergeExerciseUpdateResponse(ExerciseUpdateResponse value) {
            this.copyOnWrite();
            ((ExerciseUpdateListenerEvent)this.instance).mergeExerciseUpdateResponse(value);
            return this;
         }

         public Builder clearExerciseUpdateResponse() {
            this.copyOnWrite();
            ((ExerciseUpdateListenerEvent)this.instance).clearExerciseUpdateResponse();
            return this;
         }

         public boolean hasLapSummaryResponse() {
            return ((ExerciseUpdateListenerEvent)this.instance).hasLapSummaryResponse();
         }

         public ExerciseLapSummaryResponse getLapSummaryResponse() {
            return ((ExerciseUpdateListenerEvent)this.instance).getLapSummaryResponse();
         }

         public Builder setLapSummaryResponse(ExerciseLapSummaryResponse value) {
            this.copyOnWrite();
            ((ExerciseUpdateListenerEvent)this.instance).setLapSummaryResponse(value);
            return this;
         }

         public Builder setLapSummaryResponse(androidx.health.services.client.proto.ResponsesProto.ExerciseLapSummaryResponse.Builder builderForValue) {
            this.copyOnWrite();
            ((ExerciseUpdateListenerEvent)this.instance).setLapSummaryResponse(builderForValue);
            return this;
         }

         public Builder mergeLapSummaryResponse(ExerciseLapSummaryResponse value) {
            this.copyOnWrite();
            ((ExerciseUpdateListenerEvent)this.instance).mergeLapSummaryResponse(value);
            return this;
         }

         public Builder clearLapSummaryResponse() {
            this.copyOnWrite();
            ((ExerciseUpdateListenerEvent)this.instance).clearLapSummaryResponse();
            return this;
         }

         public boolean hasAvailabilityResponse() {
            return ((ExerciseUpdateListenerEvent)this.instance).hasAvailabilityResponse();
         }

         public AvailabilityResponse getAvailabilityResponse() {
            return ((ExerciseUpdateListenerEvent)this.instance).getAvailabilityResponse();
         }

         public Builder setAvailabilityResponse(AvailabilityResponse value) {
            this.copyOnWrite();
            ((ExerciseUpdateListenerEvent)this.instance).setAvailabilityResponse(value);
            return this;
         }

         public Builder setAvailabilityResponse(androidx.health.services.client.proto.ResponsesProto.AvailabilityResponse.Builder builderForValue) {
            this.copyOnWrite();
            ((ExerciseUpdateListenerEvent)this.instance).setAvailabilityResponse(builderForValue);
            return this;
         }

         public Builder mergeAvailabilityResponse(AvailabilityResponse value) {
            this.copyOnWrite();
            ((ExerciseUpdateListenerEvent)this.instance).mergeAvailabilityResponse(value);
            return this;
         }

         public Builder clearAvailabilityResponse() {
            this.copyOnWrite();
            ((ExerciseUpdateListenerEvent)this.instance).clearAvailabilityResponse();
            return this;
         }
      }

      public static enum EventCase {
         EXERCISE_UPDATE_RESPONSE(1),
         LAP_SUMMARY_RESPONSE(2),
         AVAILABILITY_RESPONSE(3),
         EVENT_NOT_SET(0);

         private final int value;

         private EventCase(int value) {
            this.value = value;
         }

         @Deprecated
         public static EventCase valueOf(int value) {
            return forNumber(value);
         }

         public static EventCase forNumber(int value) {
            switch(value) {
            case 0:
               return EVENT_NOT_SET;
            case 1:
               return EXERCISE_UPDATE_RESPONSE;
            case 2:
               return LAP_SUMMARY_RESPONSE;
            case 3:
               return AVAILABILITY_RESPONSE;
            default:
               return null;
            }
         }

         public int getNumber() {
            return this.value;
         }
      }
   }

   public interface MeasureCallbackEventOrBuilder extends MessageLiteOrBuilder {
      boolean hasDataPointResponse();

      DataPointsResponse getDataPointResponse();

      boolean hasAvailabilityResponse();

      AvailabilityResponse getAvailabilityResponse();

      MeasureCallbackEvent.EventCase getEventCase();
   }

   public static final class MeasureCallbackEvent extends GeneratedMessageLite<MeasureCallbackEvent, MeasureCallbackEvent.Builder> implements MeasureCallbackEventOrBuilder {
      private int eventCase_ = 0;
      private Object event_;
      public static final int DATA_POINT_RESPONSE_FIELD_NUMBER = 1;
      public static final int AVAILABILITY_RESPONSE_FIELD_NUMBER = 2;
      private int bitField0_;
      private static final MeasureCallbackEvent DEFAULT_INSTANCE;
      private static volatile Parser<MeasureCallbackEvent> PARSER;

      private MeasureCallbackEvent() {
      }

      public EventCase getEventCase() {
         return EventCase.forNumber(this.eventCase_);
      }

      private void clearEvent() {
         this.eventCase_ = 0;
         this.event_ = null;
      }

      public boolean hasDataPointResponse() {
         return this.eventCase_ == 1;
      }

      public DataPointsResponse getDataPointResponse() {
         return this.eventCase_ == 1 ? (DataPointsResponse)this.event_ : DataPointsResponse.getDefaultInstance();
      }

      private void setDataPointResponse(DataPointsResponse value) {
         value.getClass();
         this.event_ = value;
         this.eventCase_ = 1;
      }

      private void setDataPointResponse(DataPointsResponse.Builder builderForValue) {
         this.event_ = builderForValue.build();
         this.eventCase_ = 1;
      }

      private void mergeDataPointResponse(DataPointsResponse value) {
         value.getClass();
         if (this.eventCase_ == 1 && this.event_ != DataPointsResponse.getDefaultInstance()) {
            this.event_ = DataPointsResponse.newBuilder((DataPointsResponse)this.event_).mergeFrom(value).buildPartial();
         } else {
            this.event_ = value;
         }

         this.eventCase_ = 1;
      }

      private void clearDataPointResponse() {
         if (this.eventCase_ == 1) {
            this.eventCase_ = 0;
            this.event_ = null;
         }

      }

      public boolean hasAvailabilityResponse() {
         return this.eventCase_ == 2;
      }

      public AvailabilityResponse getAvailabilityResponse() {
         return this.eventCase_ == 2 ? (AvailabilityResponse)this.event_ : AvailabilityResponse.getDefaultInstance();
      }

      private void setAvailabilityResponse(AvailabilityResponse value) {
         value.getClass();
         this.event_ = value;
         this.eventCase_ = 2;
      }

      private void setAvailabilityResponse(AvailabilityResponse.Builder builderForValue) {
         this.event_ = builderForValue.build();
         this.eventCase_ = 2;
      }

      private void mergeAvailabilityResponse(AvailabilityResponse value) {
         value.getClass();
         if (this.eventCase_ == 2 && this.event_ != AvailabilityResponse.getDefaultInstance()) {
            this.event_ = AvailabilityResponse.newBuilder((AvailabilityResponse)this.event_).mergeFrom(value).buildPartial();
         } else {
            this.event_ = value;
         }

         this.eventCase_ = 2;
      }

      private void clearAvailabilityResponse() {
         if (this.eventCase_ == 2) {
            this.eventCase_ = 0;
            this.event_ = null;
         }

      }

      public static MeasureCallbackEvent parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
         return (MeasureCallbackEvent)parseFrom(DEFAULT_INSTANCE, data);
      }

      public static MeasureCallbackEvent parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return (MeasureCallbackEvent)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
      }

      public static MeasureCallbackEvent parseFrom(ByteString data) throws InvalidProtocolBufferException {
         return (MeasureCallbackEvent)parseFrom(DEFAULT_INSTANCE, data);
      }

      public static MeasureCallbackEvent parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return (MeasureCallbackEvent)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
      }

      public static MeasureCallbackEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
         return (MeasureCallbackEvent)parseFrom(DEFAULT_INSTANCE, data);
      }

      public static MeasureCallbackEvent parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return (MeasureCallbackEvent)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
      }

      public static MeasureCallbackEvent parseFrom(InputStream input) throws IOException {
         return (MeasureCallbackEvent)parseFrom(DEFAULT_INSTANCE, input);
      }

      public static MeasureCallbackEvent parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return (MeasureCallbackEvent)parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      }

      public static MeasureCallbackEvent parseDelimitedFrom(InputStream input) throws IOException {
         return (MeasureCallbackEvent)parseDelimitedFrom(DEFAULT_INSTANCE, input);
      }

      public static MeasureCallbackEvent parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return (MeasureCallbackEvent)parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      }

      public static MeasureCallbackEvent parseFrom(CodedInputStream input) throws IOException {
         return (MeasureCallbackEvent)parseFrom(DEFAULT_INSTANCE, input);
      }

      public static MeasureCallbackEvent parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return (MeasureCallbackEvent)parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      }

      public static Builder newBuilder() {
         return (Builder)DEFAULT_INSTANCE.createBuilder();
      }

      public static Builder newBuilder(MeasureCallbackEvent prototype) {
         return (Builder)DEFAULT_INSTANCE.createBuilder(prototype);
      }

      protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
         switch(method) {
         case NEW_MUTABLE_INSTANCE:
            return new MeasureCallbackEvent();
         case NEW_BUILDER:
            return new Builder();
         case BUILD_MESSAGE_INFO:
            Object[] objects = new Object[]{"event_", "eventCase_", "bitField0_", DataPointsResponse.class, AvailabilityResponse.class};
            String info = "\u0001\u0002\u0001\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001<\u0000\u0002<\u0000";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
         case GET_DEFAULT_INSTANCE:
            return DEFAULT_INSTANCE;
         case GET_PARSER:
            Parser<MeasureCallbackEvent> parser = PARSER;
            if (parser == null) {
               synchronized(MeasureCallbackEvent.class) {
                  parser = PARSER;
                  if (parser == null) {
                     PARSER = parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                  }
               }
            }

            return parser;
         case GET_MEMOIZED_IS_INITIALIZED:
            return (byte)1;
         case SET_MEMOIZED_IS_INITIALIZED:
            return null;
         default:
            throw new UnsupportedOperationException();
         }
      }

      public static MeasureCallbackEvent getDefaultInstance() {
         return DEFAULT_INSTANCE;
      }

      public static Parser<MeasureCallbackEvent> parser() {
         return DEFAULT_INSTANCE.getParserForType();
      }

      static {
         GeneratedMessageLite.registerDefaultInstance(MeasureCallbackEvent.class, DEFAULT_INSTANCE = new MeasureCallbackEvent());
      }

      public static final class Builder extends GeneratedMessageLite.Builder<MeasureCallbackEvent, Builder> implements MeasureCallbackEventOrBuilder {
         private Builder() {
            super(MeasureCallbackEvent.DEFAULT_INSTANCE);
         }

         public EventCase getEventCase() {
            return ((MeasureCallbackEvent)this.instance).getEventCase();
         }

         public Builder clearEvent() {
            this.copyOnWrite();
            ((MeasureCallbackEvent)this.instance).clearEvent();
            return this;
         }

         public boolean hasDataPointResponse() {
            return ((MeasureCallbackEvent)this.instance).hasDataPointResponse();
         }

         public DataPointsResponse getDataPointResponse() {
            return ((MeasureCallbackEvent)this.instance).getDataPointResponse();
         }

         public Builder setDataPointResponse(DataPointsResponse value) {
            this.copyOnWrite();
            ((MeasureCallbackEvent)this.instance).setDataPointResponse(value);
            return this;
         }

         public Builder setDataPointResponse(androidx.health.services.client.proto.ResponsesProto.DataPointsResponse.Builder builderForValue) {
            this.copyOnWrite();
            ((MeasureCallbackEvent)this.instance).setDataPointResponse(builderForValue);
            return this;
         }

         public Builder mergeDataPointResponse(DataPointsResponse value) {
            this.copyOnWrite();
            ((MeasureCallbackEvent)this.instance).mergeDataPointResponse(value);
            return this;
         }

         public Builder clearDataPointResponse() {
            this.copyOnWrite();
            ((MeasureCallbackEvent)this.instance).clearDataPointResponse();
            return this;
         }

         public boolean hasAvailabilityResponse() {
            return ((MeasureCallbackEvent)this.instance).hasAvailabilityResponse();
         }

         public AvailabilityResponse getAvailabilityResponse() {
            return ((MeasureCallbackEvent)this.instance).getAvailabilityResponse();
         }

         public Builder setAvailabilityResponse(AvailabilityResponse value) {
            this.copyOnWrite();
            ((MeasureCallbackEvent)this.instance).setAvailabilityResponse(value);
            return this;
         }

         public Builder setAvailabilityResponse(androidx.health.services.client.proto.ResponsesProto.AvailabilityResponse.Builder builderForValue) {
            this.copyOnWrite();
            ((MeasureCallbackEvent)this.instance).setAvailabilityResponse(builderForValue);
            return this;
         }

         public Builder mergeAvailabilityResponse(AvailabilityResponse value) {
            this.copyOnWrite();
            ((MeasureCallbackEvent)this.instance).mergeAvailabilityResponse(value);
            return this;
         }

         public Builder clearAvailabilityResponse() {
            this.copyOnWrite();
            ((MeasureCallbackEvent)this.instance).clearAvailabilityResponse();
            return this;
         }
      }

      public static enum EventCase {
         DATA_POINT_RESPONSE(1),
         AVAILABILITY_RESPONSE(2),
         EVENT_NOT_SET(0);

         private final int value;

         private EventCase(int value) {
            this.value = value;
         }

         @Deprecated
         public static EventCase valueOf(int value) {
            return forNumber(value);
         }

         public static EventCase forNumber(int value) {
            switch(value) {
            case 0:
               return EVENT_NOT_SET;
            case 1:
               return DATA_POINT_RESPONSE;
            case 2:
               return AVAILABILITY_RESPONSE;
            default:
               return null;
            }
         }

         public int getNumber() {
            return this.value;
         }
      }
   }

   public interface PassiveCallbackEventOrBuilder extends MessageLiteOrBuilder {
      boolean hasPassiveUpdateResponse();

      PassiveMonitoringUpdateResponse getPassiveUpdateResponse();

      PassiveCallbackEvent.EventCase getEventCase();
   }

   public static final class PassiveCallbackEvent extends GeneratedMessageLite<PassiveCallbackEvent, PassiveCallbackEvent.Builder> implements PassiveCallbackEventOrBuilder {
      private int eventCase_ = 0;
      private Object event_;
      public static final int PASSIVE_UPDATE_RESPONSE_FIELD_NUMBER = 1;
      private int bitField0_;
      private static final PassiveCallbackEvent DEFAULT_INSTANCE;
      private static volatile Parser<PassiveCallbackEvent> PARSER;

      private PassiveCallbackEvent() {
      }

      public EventCase getEventCase() {
         return EventCase.forNumber(this.eventCase_);
      }

      private void clearEvent() {
         this.eventCase_ = 0;
         this.event_ = null;
      }

      public boolean hasPassiveUpdateResponse() {
         return this.eventCase_ == 1;
      }

      public PassiveMonitoringUpdateResponse getPassiveUpdateResponse() {
         return this.eventCase_ == 1 ? (PassiveMonitoringUpdateResponse)this.event_ : PassiveMonitoringUpdateResponse.getDefaultInstance();
      }

      private void setPassiveUpdateResponse(PassiveMonitoringUpdateResponse value) {
         value.getClass();
         this.event_ = value;
         this.eventCase_ = 1;
      }

      private void setPassiveUpdateResponse(PassiveMonitoringUpdateResponse.Builder builderForValue) {
         this.event_ = builderForValue.build();
         this.eventCase_ = 1;
      }

      private void mergePassiveUpdateResponse(PassiveMonitoringUpdateResponse value) {
         value.getClass();
         if (this.eventCase_ == 1 && this.event_ != PassiveMonitoringUpdateResponse.getDefaultInstance()) {
            this.event_ = PassiveMonitoringUpdateResponse.newBuilder((PassiveMonitoringUpdateResponse)this.event_).mergeFrom(value).buildPartial();
         } else {
            this.event_ = value;
         }

         this.eventCase_ = 1;
      }

      private void clearPassiveUpdateResponse() {
         if (this.eventCase_ == 1) {
            this.eventCase_ = 0;
            this.event_ = null;
         }

      }

      public static PassiveCallbackEvent parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
         return (PassiveCallbackEvent)parseFrom(DEFAULT_INSTANCE, data);
      }

      public static PassiveCallbackEvent parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return (PassiveCallbackEvent)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
      }

      public static PassiveCallbackEvent parseFrom(ByteString data) throws InvalidProtocolBufferException {
         return (PassiveCallbackEvent)parseFrom(DEFAULT_INSTANCE, data);
      }

      public static PassiveCallbackEvent parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return (PassiveCallbackEvent)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
      }

      public static PassiveCallbackEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
         return (PassiveCallbackEvent)parseFrom(DEFAULT_INSTANCE, data);
      }

      public static PassiveCallbackEvent parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return (PassiveCallbackEvent)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
      }

      public static PassiveCallbackEvent parseFrom(InputStream input) throws IOException {
         return (PassiveCallbackEvent)parseFrom(DEFAULT_INSTANCE, input);
      }

      public static PassiveCallbackEvent parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return (PassiveCallbackEvent)parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      }

      public static PassiveCallbackEvent parseDelimitedFrom(InputStream input) throws IOException {
         return (PassiveCallbackEvent)parseDelimitedFrom(DEFAULT_INSTANCE, input);
      }

      public static PassiveCallbackEvent parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return (PassiveCallbackEvent)parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      }

      public static PassiveCallbackEvent parseFrom(CodedInputStream input) throws IOException {
         return (PassiveCallbackEvent)parseFrom(DEFAULT_INSTANCE, input);
      }

      public static PassiveCallbackEvent parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return (PassiveCallbackEvent)parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      }

      public static Builder newBuilder() {
         return (Builder)DEFAULT_INSTANCE.createBuilder();
      }

      public static Builder newBuilder(PassiveCallbackEvent prototype) {
         return (Builder)DEFAULT_INSTANCE.createBuilder(prototype);
      }

      protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
         switch(method) {
         case NEW_MUTABLE_INSTANCE:
            return new PassiveCallbackEvent();
         case NEW_BUILDER:
            return new Builder();
         case BUILD_MESSAGE_INFO:
            Object[] objects = new Object[]{"event_", "eventCase_", "bitField0_", PassiveMonitoringUpdateResponse.class};
            String info = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0001<\u0000";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
         case GET_DEFAULT_INSTANCE:
            return DEFAULT_INSTANCE;
         case GET_PARSER:
            Parser<PassiveCallbackEvent> parser = PARSER;
            if (parser == null) {
               synchronized(PassiveCallbackEvent.class) {
                  parser = PARSER;
                  if (parser == null) {
                     PARSER = parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                  }
               }
            }

            return parser;
         case GET_MEMOIZED_IS_INITIALIZED:
            return (byte)1;
         case SET_MEMOIZED_IS_INITIALIZED:
            return null;
         default:
            throw new UnsupportedOperationException();
         }
      }

      public static PassiveCallbackEvent getDefaultInstance() {
         return DEFAULT_INSTANCE;
      }

      public static Parser<PassiveCallbackEvent> parser() {
         return DEFAULT_INSTANCE.getParserForType();
      }

      static {
         GeneratedMessageLite.registerDefaultInstance(PassiveCallbackEvent.class, DEFAULT_INSTANCE = new PassiveCallbackEvent());
      }

      public static final class Builder extends GeneratedMessageLite.Builder<PassiveCallbackEvent, Builder> implements PassiveCallbackEventOrBuilder {
         private Builder() {
            super(PassiveCallbackEvent.DEFAULT_INSTANCE);
         }

         public EventCase getEventCase() {
            return ((PassiveCallbackEvent)this.instance).getEventCase();
         }

         public Builder clearEvent() {
            this.copyOnWrite();
            ((PassiveCallbackEvent)this.instance).clearEvent();
            return this;
         }

         public boolean hasPassiveUpdateResponse() {
            return ((PassiveCallbackEvent)this.instance).hasPassiveUpdateResponse();
         }

         public PassiveMonitoringUpdateResponse getPassiveUpdateResponse() {
            return ((PassiveCallbackEvent)this.instance).getPassiveUpdateResponse();
         }

         public Builder setPassiveUpdateResponse(PassiveMonitoringUpdateResponse value) {
            this.copyOnWrite();
            ((PassiveCallbackEvent)this.instance).setPassiveUpdateResponse(value);
            return this;
         }

         public Builder setPassiveUpdateResponse(androidx.health.services.client.proto.ResponsesProto.PassiveMonitoringUpdateResponse.Builder builderForValue) {
            this.copyOnWrite();
            ((PassiveCallbackEvent)this.instance).setPassiveUpdateResponse(builderForValue);
            return this;
         }

         public Builder mergePassiveUpdateResponse(PassiveMonitoringUpdateResponse value) {
            this.copyOnWrite();
            ((PassiveCallbackEvent)this.instance).mergePassiveUpdateResponse(value);
            return this;
         }

         public Builder clearPassiveUpdateResponse() {
            this.copyOnWrite();
            ((PassiveCallbackEvent)this.instance).clearPassiveUpdateResponse();
            return this;
         }
      }

      public static enum EventCase {
         PASSIVE_UPDATE_RESPONSE(1),
         EVENT_NOT_SET(0);

         private final int value;

         private EventCase(int value) {
            this.value = value;
         }

         @Deprecated
         public static EventCase valueOf(int value) {
            return forNumber(value);
         }

         public static EventCase forNumber(int value) {
            switch(value) {
            case 0:
               return EVENT_NOT_SET;
            case 1:
               return PASSIVE_UPDATE_RESPONSE;
            default:
               return null;
            }
         }

         public int getNumber() {
            return this.value;
         }
      }
   }
}
