/*
 * Wraps a received byte array as a goal type reply and reads its single goal type byte at the
 * offset named in the nested field table.
 */
package com.alronor.wearable.band.sdk.command2;

import com.alronor.wearable.band.sdk.packet.Packet;

public class GoalTypeReply extends Packet
{

    public GoalTypeReply( byte[] byBuffer )
    {
        super( byBuffer );
    }

    public byte getGoalType()
    {
        // Returns the raw signed byte with no length check on the buffer.
        return (buffer[GoalTypeReplyField.GOAL_TYPE.getOffset()]);
    }

    public enum GoalTypeReplyField
    {
        GOAL_TYPE(3,1);

        public final int offset;
        public final int length;

        private GoalTypeReplyField( int offset,int length )
        {
            this.offset = offset;
            this.length = length;
        }

        public int getOffset()
        {
            return (offset);
        }
    }
}
