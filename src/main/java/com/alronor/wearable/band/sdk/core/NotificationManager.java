/*
 * Turns notification, alarm, call and status requests into command packets and sends them to the
 * connected band through the inherited sendRequest. Most public methods compare the band's UUID
 * level with PWB_600's level. That picks a command number, and often a leading sub-code byte:
 * newer bands mostly share command 64, and older bands use dedicated numbers. The methods then
 * build the packet with buildPacket and send it with the same trailing arguments 3 and 1000. Each
 * response reaches an anonymous SDKRequest. It may first clear sync data or the SHP request
 * listener, then lets the manager's band request thread run checkRetry, and finally passes result
 * and data unchanged to the caller's OnCompleteListener. Some requests a generation does not
 * support are answered locally with result 1 or 25, and nothing is sent.
 */
package com.alronor.wearable.band.sdk.core;

import android.content.Context;

import com.alronor.wearable.band.sdk.L;
import com.alronor.wearable.band.sdk.core.interfaces.BandNotificationListener;
import com.alronor.wearable.band.sdk.core.interfaces.BandNotifications;
import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener;
import com.alronor.wearable.band.sdk.core.interfaces.SDKRequest;
import com.alronor.wearable.band.sdk.core.item.ExerciseGoalItem;

/**
 * Declares no fields of its own; the band generation is read from the inherited manager on each
 * call, so one instance serves both generations.
 */
class NotificationManager extends BaseBandManager implements BandNotifications {

	
	 /**
	  * Only forwards to the base constructor; manager, command, sendRequest and buildPacket used
	  * below all come from the base class chain.
	  */
	 public NotificationManager(Context context, PWB_SDKManager manager) {
     
		super(context, manager);
	 }

	/**
	 * Sends on every generation: PWB_600-level or newer bands get command 16 with sub-code 0x09,
	 * older bands get command 124. For example, a band below PWB_600's level takes the else
	 * branch, so buildPacket(124, {null}) is sent.
	 */
	@Override
	public void batteryInfoReq(final OnCompleteListener callback) {
		
		// Sized for the sub-code even on older bands, where the single slot stays null.
		final Object[] args = new Object[1];
		
		if (manager.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			this.command = 16;
			args[0] = (byte) 0x09;
			
		} else {
			this.command = 124;
		}

		// If buildPacket or sendRequest throws, the exception is dropped here and callback is
		// never invoked; the same holds for every send in this class.
		try {

			sendRequest(command, buildPacket(command, args), new SDKRequest() {

				@Override
				public void onResult(int result, Object data) {
					
					// The response arrives after this method has returned, so getManager() is
					// checked again here; checkRetry runs before the caller's listener is told of
					// the result.
					if (getManager() != null) {
						getManager().getBandRequestThread().checkRetry();
					}
						
					if (callback != null) {
						callback.onResult(result, data);
					}
				}
			}, 3, 1000);

		} catch (Exception e) {

		}

	}

	/**
	 * Uses command 120 on every generation; args are positional, so args[0] must stay the int type
	 * and args[1] the ExerciseGoalItem.
	 */
	@Override
	public void goalNoti(int type, ExerciseGoalItem item, final OnCompleteListener callback) {
		//목표 달성 알림
		final Object[] args = new Object[2];
		
		args[0] = type;
		args[1] = item;
		
		this.command = 120;
		
		try {

			sendRequest(command, buildPacket(command, args), new SDKRequest() {

				@Override
				public void onResult(int result, Object data) {
					
					if (getManager() != null) {
						getManager().getBandRequestThread().checkRetry();
					}
						
					if (callback != null) {
						callback.onResult(result, data);
					}
				}
			}, 3, 1000);

		} catch (Exception e) {

		}
	}

	/**
	 * Sends command 120 as a literal with one null argument and leaves the command field
	 * untouched; the holder arrays are only filled in the callback to relay result and data.
	 */
	@Override
	public void goalNoti(final OnCompleteListener callback) {
		
		final boolean[] bResult = { false };

		final int[] resultCode = new int[1];
		final Object[] reply = new Object[1];

		final Object[] args = new Object[1];

		try {

			sendRequest((byte) 120, buildPacket((byte) 120, args), new SDKRequest() {

				@Override
				public void onResult(int result, Object data) {
					
					bResult[0] = true;
					resultCode[0] = result;
					reply[0] = data;
					
					if (getManager() != null) {
						getManager().getBandRequestThread().checkRetry();
					}
						
					if (callback != null) {
						callback.onResult(resultCode[0], reply[0]);
					}
					
				}
			}, 3, 1000);

		} catch (Exception e) {
			
		}

	}

	/**
	 * Only PWB_600-level or newer bands are sent anything: command 64 with sub-code 0x0C followed
	 * by the weather bytes. Older bands get result 1 with null data at once.
	 */
	@Override
	public void setWeather(byte[] data , final OnCompleteListener callback) {
		
		if (manager.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			this.command = 64;
			Object[] args = {(byte)0x0C  , data};
			
			try {

				sendRequest(command, buildPacket(command, args), new SDKRequest() {

					// Inside this callback the name data is the band's response, which shadows the
					// weather byte array parameter of setWeather.
					@Override
					public void onResult(int result, Object data) {
						
						if (getManager() != null) {
							getManager().getBandRequestThread().checkRetry();
						}
						
						if (callback != null) {
							callback.onResult(result, data);
						}
						
					}
				}, 3, 1000);

			} catch (Exception e) {

			}

		} else {
			callback.onResult(1, null);
		}

	}
	
	/**
	 * buildPacket gets null instead of an argument array, so on newer bands command 64 goes out
	 * with no sub-code, unlike the other command 64 requests here; older bands use command 122.
	 */
	@Override
	public void appNoti(final OnCompleteListener callback) {
		
		if (manager.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			this.command = 64;
				

		} else {
			this.command = 122;
		}

		try {

			sendRequest(command, buildPacket(command, null), new SDKRequest() {

				@Override
				public void onResult(int result, Object data) {
					
					if (getManager() != null) {
						getManager().getBandRequestThread().checkRetry();
					}
						
					if (callback != null) {
						callback.onResult(result, data);
					}
				}
			}, 3, 1000);

		} catch (Exception e) {

		}
			

	}

	/**
	 * Command 116 on every generation with one null argument; r and o start as -1 and null but are
	 * overwritten before callback reads them, so the caller sees the band's own result.
	 */
	@Override
	public void sms(final OnCompleteListener callback) {
		
		final boolean[] bResult = { false };

		final int[] r = { -1 };
		final Object[] o = { null };

		final Object[] args = new Object[1];

		try {

			sendRequest((byte) 116, buildPacket((byte) 116, args), new SDKRequest() {

				@Override
				public void onResult(int result, Object data) {
					
					bResult[0] = true;
					r[0] = result;
					o[0] = data;
					
					if (getManager() != null) {
						getManager().getBandRequestThread().checkRetry();
					}
						
					if (callback != null) {
						callback.onResult(r[0], o[0]);
					}
					
				}
			}, 3, 1000);

		} catch (Exception e) {
			
		}

	}
	
	/**
	 * Sends only to bands below PWB_600's level, as command -104 with the array as the sole
	 * argument; newer bands get 25 with null data. The String overload below does the opposite,
	 * sending only to newer bands.
	 */
	@Override
	public void setSmsNotification(byte[] smsNotiByteOrd, final OnCompleteListener callback) {
		L.d("setSmsNotification");
		
		if (manager.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			callback.onResult(25, null);
			return;
		}
		
		Object[] args = {smsNotiByteOrd};
		this.command = -104;
		

		try {

			sendRequest(command, buildPacket(command, args), new SDKRequest() {

				@Override
				public void onResult(int result, Object data) {
					
					if (getManager() != null) {
						// Sync data is cleared on every response, whatever the result code, before
						// checkRetry runs.
						getManager().removeSyncData();
						getManager().getBandRequestThread().checkRetry();
					}
					
					if (callback != null) {
						callback.onResult(result, data);
					}
				}
			}, 3, 1000);

		} catch (Exception e) {
			
		}
		
	}
	
	/**
	 * One of several requests sharing command -18 that differ only in the sub-code byte, here
	 * 0x51; there is no generation check, so every band gets the same packet.
	 */
	@Override
	public void setSMSNotification(final OnCompleteListener callback) {
		L.d("setSMSNotification");

		Object[]  args = {(byte)0x51};

		try {

			sendRequest((byte) -18, buildPacket((byte) -18,args), new SDKRequest() {

				@Override
				public void onResult(int result, Object data) {
					
					L.e(":::result = "+result);
					
					if (getManager() != null) {
						// The SHP request listener is removed before checkRetry; each -18 request
						// in this class does the same in this order.
						getManager().getListenerManager().removeSHPRequestListener();
						getManager().getBandRequestThread().checkRetry();
					}
					
					if (callback != null) {
						callback.onResult(result, data);
					}
				}
			}, 3, 1000);

		} catch (Exception e) {
			
		}
		
	}
	
	/**
	 * Mirror of the byte array overload: newer bands get command 64 with sub-code 0x06, then
	 * packageName and className, while older bands get 25 with null data.
	 */
	@Override
	public void setSMSNotification(String packageName , String className ,final OnCompleteListener callback) {
		L.d("setSMSNotification");
		
		if (manager.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			this.command = 64;
			Object[] args = {(byte)0x06 , packageName , className};
			
			try {

				sendRequest(command, buildPacket(command,args), new SDKRequest() {

					@Override
					public void onResult(int result, Object data) {
						
						if (getManager() != null) {
							getManager().removeSyncData();
							getManager().getBandRequestThread().checkRetry();
						}
						
						if (callback != null) {
							callback.onResult(result, data);
						}
					}
				}, 3, 1000);

			} catch (Exception e) {
				
			}
		} else {
			callback.onResult(25, null);
		}
		
		
	}
	
	/**
	 * Same -18 request as setSMSNotification(callback), with sub-code 0x50.
	 */
	@Override
	public void setCallNotification(final OnCompleteListener callback) {
		L.d("setCallNotification");

		Object[]  args = {(byte)0x50};

		try {

			sendRequest((byte) -18, buildPacket((byte) -18,args), new SDKRequest() {

				@Override
				public void onResult(int result, Object data) {
					
					L.e(":::result = "+result);
					
					if (getManager() != null) {
						getManager().getListenerManager().removeSHPRequestListener();
						getManager().getBandRequestThread().checkRetry();
					}
					
					if (callback != null) {
						callback.onResult(result, data);
					}
				}
			}, 3, 1000);

		} catch (Exception e) {
			
		}
		
	}
	
	
	/**
	 * Same -18 request again, with sub-code 0x55.
	 */
	@Override
	public void setKaKaoNotification(final OnCompleteListener callback) {
		L.d("setKaKaoNotification");

		Object[]  args = {(byte)0x55};

		try {

			sendRequest((byte) -18, buildPacket((byte) -18,args), new SDKRequest() {

				@Override
				public void onResult(int result, Object data) {
					
					L.e(":::result = "+result);
					
					if (getManager() != null) {
						getManager().getListenerManager().removeSHPRequestListener();
						getManager().getBandRequestThread().checkRetry();
					}
					
					if (callback != null) {
						callback.onResult(result, data);
					}
				}
			}, 3, 1000);

		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Newer bands get command 64 carrying only sub-code 0x0D; older bands are answered locally
	 * with result 1, and this branch checks callback for null first.
	 */
	@Override
	public void callKnoxNotification(final OnCompleteListener callback) {
		
		L.d("callKnoxNotification");
		
		if (manager.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			this.command = 64;
			
			Object[] args = {(byte)0x0D};
			
			try {

				sendRequest(command, buildPacket(command, args), new SDKRequest() {

					@Override
					public void onResult(int result, Object data) {
						
						if (getManager() != null) {
							getManager().getBandRequestThread().checkRetry();
						}
						
						if (callback != null) {
							callback.onResult(result, data);
						}
					}
				}, 3, 1000);

			} catch (Exception e) {
				
			}
		} else {
			if (callback != null) {
				callback.onResult(1, null);
			} 
		}

	}
	
	/**
	 * A -18 request with sub-code 0x52, sent whatever the generation, unlike callKnoxNotification.
	 */
	@Override
	public void setKnoxNotification(final OnCompleteListener callback) {
		L.d("setKnoxNotification");

		Object[]  args = {(byte)0x52};

		try {

			sendRequest((byte) -18, buildPacket((byte) -18,args), new SDKRequest() {

				@Override
				public void onResult(int result, Object data) {
					
					L.e(":::result = "+result);
					
					if (getManager() != null) {
						getManager().getListenerManager().removeSHPRequestListener();
						getManager().getBandRequestThread().checkRetry();
					}
					
					if (callback != null) {
						callback.onResult(result, data);
					}
				}
			}, 3, 1000);

		} catch (Exception e) {
			
		}
	}

	/**
	 * Newer bands get command 64 with sub-code 0x08, packageName, className and onOff autoboxed to
	 * a Boolean in args[3]; older bands get result 1. The order matters because buildPacket
	 * receives them by position.
	 */
	@Override
	public void setSnsNotification(String packageName , String className, boolean onOff , final OnCompleteListener callback) {
		
		L.d("setSnsText");
		if (manager.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			this.command = 64;
			Object[] args = {(byte)0x08 , packageName, className ,onOff};

			try {

				sendRequest(command, buildPacket(command, args), new SDKRequest() {

					@Override
					public void onResult(int result, Object data) {
						
						if (getManager() != null) {
							getManager().removeSyncData();
							getManager().getBandRequestThread().checkRetry();
						}
						
						if (callback != null) {
							callback.onResult(result, data);
						}
							
						
					}
				}, 3, 1000);

			} catch (Exception e) {
				
			}
		} else {
			callback.onResult(1, null);
		}
	
		
	}

	
	/**
	 * Does nothing when getManager() has no listener manager.
	 */
	@Override
	public void unRegisterBandNotificationListener() {
		
		if(getManager().getListenerManager() != null) {
			getManager().getListenerManager().unrRegiterBandNotificationListener();
        }
		
	}

	/**
	 * Silently skipped when getManager() has no listener manager, so the listener is then never
	 * registered and the caller is not told.
	 */
	@Override
	public void registerBandNotificationListener(
			BandNotificationListener listener) {

		if(getManager().getListenerManager() != null) {
			getManager().getListenerManager().registerNotificationListener(listener);
        }
	
	}

	/**
	 * Both generations send a request: newer bands send command 64 with sub-code 0x02, older bands
	 * send command 114 with one null argument.
	 */
	@Override
	public void callOffhook(final OnCompleteListener callback) {
		
		if (manager.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			this.command = 64;
			Object[] args = {(byte)0x02};
			
			try {

				sendRequest(command, buildPacket(command, args), new SDKRequest() {

					@Override
					public void onResult(int result, Object data) {
						
						if (getManager() != null) {
							getManager().getBandRequestThread().checkRetry();
						}
						
						if (callback != null) {
							callback.onResult(result, data);
						}
					}
				}, 3, 1000);

			} catch (Exception e) {
				
			}
		} else {
			
			this.command = 114;
			
			try {

				sendRequest(command, buildPacket(command, new Object[1]), new SDKRequest() {

					@Override
					public void onResult(int result, Object data) {
						
						if (getManager() != null) {
							getManager().getBandRequestThread().checkRetry();
						}
						
						if (callback != null) {
							callback.onResult(result, data);
						}
							
						
					}
				}, 3, 1000);

			} catch (Exception e) {
				
			}
			
			
		}
	
		
	}
	
	/**
	 * The caller's bytes go to buildPacket as given: newer bands put sub-code 0x01 in front under
	 * command 64, older bands send them alone under command 112. For example, a byte array b
	 * becomes args {0x01, b} or {b}.
	 */
	@Override
	public void callRinging(byte[] callNotiByteOrd, final OnCompleteListener callback) {
		
		Object[] args;
		if (manager.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			this.command = 64;
			args = new Object[2];
			args[0] = (byte)0x01;
			args[1] = callNotiByteOrd;
		} else {
			args = new Object[1];
			args[0] = callNotiByteOrd;
			this.command = 112;
		}

		try {

			sendRequest(command, buildPacket(command, args), new SDKRequest() {

				@Override
				public void onResult(int result, Object data) {
					
					if (getManager() != null) {
						getManager().getBandRequestThread().checkRetry();
					}
					
					if (callback != null) {
						callback.onResult(result, data);
					}
						
					
				}
			}, 3, 1000);

		} catch (Exception e) {
			
		}
		
	}

	/**
	 * A -18 request with sub-code 0x1E; setAlarmSettingOff below is identical apart from sub-code
	 * 0x1F.
	 */
	@Override
	public void setAlarmSettingOn(final OnCompleteListener callback) {
		
		L.d("setAlarmSettingOn");

		Object[] args = {(byte)0x1E};

		try {

			sendRequest((byte) -18, buildPacket((byte) -18, args), new SDKRequest() {

				@Override
				public void onResult(int result, Object data) {
					
					L.e(":::result = "+result);
					
					if (getManager() != null) {
						getManager().getListenerManager().removeSHPRequestListener();
						getManager().getBandRequestThread().checkRetry();
					}
					
					if (callback != null) {
						callback.onResult(result, data);
					}
				}
			}, 3, 1000);

		} catch (Exception e) {
			
		}
		
	}

	@Override
	public void setAlarmSettingOff(final OnCompleteListener callback ) {
		
		L.d("setAlarmSettingOff");
		

		Object[] args = {(byte)0x1F};

		try {

			sendRequest((byte) -18, buildPacket((byte) -18, args), new SDKRequest() {

				@Override
				public void onResult(int result, Object data) {
					
					L.e(":::result = "+result );
					
					if (getManager() != null) {
						getManager().getListenerManager().removeSHPRequestListener();
						getManager().getBandRequestThread().checkRetry();
					}
					
		
					if (callback != null) {
						callback.onResult(result, data);
					}
						
				}
			}, 3, 1000);

		} catch (Exception e) {
			
		}
		
	}

	/**
	 * Args hold sub-code 0x0E and an explicit null second slot, so buildPacket sees a two-element
	 * array, unlike the one-element -18 requests above.
	 */
	@Override
	public void setAlarmSleepStart(final OnCompleteListener callback) {
		L.d("setAlarmSleepStart");
		final Object[] reply = {null};

		Object[] args = {(byte)0x0E, null};

		try {

			sendRequest((byte) -18, buildPacket((byte) -18, args), new SDKRequest() {

				@Override
				public void onResult(int res, Object data) {
					
					// reply only relays data to callback and is not read anywhere else.
					reply[0] = data;
					
					L.e(":::result = "+res);
					
					if (getManager() != null) {
						getManager().getListenerManager().removeSHPRequestListener();
						getManager().getBandRequestThread().checkRetry();
					}
					
					if (callback != null) {
						callback.onResult(res, reply[0]);
					}
				}
			}, 3, 1000);

		} catch (Exception e) {
			
		}
	}

	/**
	 * Same as setAlarmSleepStart with sub-code 0x0F.
	 */
	@Override
	public void setAlarmSleepEnd(final OnCompleteListener callback) {
		L.d("setAlarmSleepEnd");
		final Object[] reply = {null};
		
		
		Object[] args = {(byte)0x0F, null};
		
		try {

			sendRequest((byte) -18, buildPacket((byte) -18, args), new SDKRequest() {

				@Override
				public void onResult(int res, Object data) {
					
					reply[0] = data;
					
					L.e(":::result = "+res );
					
					if (getManager() != null) {
						getManager().getListenerManager().removeSHPRequestListener();
						getManager().getBandRequestThread().checkRetry();
					}
					
					if (callback != null) {
						callback.onResult(res, reply[0]);
					}
						
					
				}
			}, 3, 1000);

		} catch (Exception e) {
			
		}
	}

	/**
	 * A -18 request with 0x0A and a null slot. Sub-code 0x0A is also used by
	 * setScheduleNotification under command 64, so a sub-code is only meaningful together with its
	 * command.
	 */
	@Override
	public void setAlarmExercise(final OnCompleteListener callback) {

		L.d("setAlarmExercise");
		final Object[] reply = {null};
		
		Object[] args = {(byte)0x0A, null};

		try {

			sendRequest((byte) -18, buildPacket((byte) -18, args), new SDKRequest() {

				@Override
				public void onResult(int res, Object data) {
					
					reply[0] = data;
					
					L.e(":::result = "+res );
					
					if (getManager() != null) {
						L.i(":::::::::::::::::::::여기서 SHP 리스너 삭제..");
						getManager().getListenerManager().removeSHPRequestListener();
						
						getManager().getBandRequestThread().checkRetry();
					}
					
					if (callback != null) {
						callback.onResult(res, reply[0]);
					}
					
					
						
					
				}
			}, 3, 1000);

		} catch (Exception e) {
			
		}
	
	}

	/**
	 * Sends only to older bands: newer ones get 25 with null data before any packet is built.
	 * Otherwise it is a -18 request with 0x0B and a null slot.
	 */
	@Override
	public void setAlarmMedicine(final OnCompleteListener callback) {
		
		L.d("setAlarmMedicine");
		
		if (manager.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			callback.onResult(25, null);
			return;
		}
		
		final Object[] reply = {null};

		Object[] args = {(byte)0x0B, null};

		try {

			sendRequest((byte) -18, buildPacket((byte) -18, args), new SDKRequest() {

				@Override
				public void onResult(int res, Object data) {
					
					reply[0] = data;
					
					L.e(":::result = "+res );
					
					if (getManager() != null) {
						getManager().getListenerManager().removeSHPRequestListener();
						getManager().getBandRequestThread().checkRetry();
					}
					
					if (callback != null) {
						callback.onResult(res, reply[0]);
					}
					
					
				}
			}, 3, 1000);

		} catch (Exception e) {
			
		}
		
		
	}

	/**
	 * Same pattern as setAlarmMedicine with sub-code 0x09; this.manager is the same field the
	 * other methods read as manager.
	 */
	@Override
	public void setAlarmEatting(final OnCompleteListener callback) {
		
		L.d("setAlarmEatting");
		
		if (this.manager.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			callback.onResult(25, null);
			return;
		}
		
		final Object[] reply = {null};
		
		Object[] args = {(byte)0x09, null};

		try {

			sendRequest((byte) -18, buildPacket((byte) -18, args), new SDKRequest() {

				@Override
				public void onResult(int res, Object data) {
					
					reply[0] = data;

					L.e(":::result = "+res );
					
					if (getManager() != null) {
						getManager().getListenerManager().removeSHPRequestListener();
						getManager().getBandRequestThread().checkRetry();
					}
					
				
					if (callback != null) {
						callback.onResult(res, reply[0]);
					}
					
					
				}
			}, 3, 1000);

		} catch (Exception e) {
			
		}
	
	}


	/**
	 * Newer bands get command 64 with sub-code 0x0A, then scheduleData; older bands get command
	 * -100 with scheduleData alone. Both paths clear sync data on the response before checkRetry.
	 */
	@Override
	public void setScheduleNotification(byte[] scheduleData, final OnCompleteListener callback) {
		
		L.d("setScheduleNotification");
		
		Object[] args;
		
		if (manager.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			this.command = 64;
			args = new Object[2];
			args[0] = (byte)0x0A;
			args[1] = scheduleData;
			
		} else {
			args = new Object[1];
			args[0] = scheduleData;
			this.command = -100;
		}

		try {

			// command and this.command are the same field, set just above, so the request and the
			// packet carry the same number.
			sendRequest(command, buildPacket(this.command, args), new SDKRequest() {

				@Override
				public void onResult(int result, Object data) {
					
					if (getManager() != null) {
						getManager().removeSyncData();
						getManager().getBandRequestThread().checkRetry();
					}
					
					if (callback != null) {
						callback.onResult(result, data);
					}
				}
			}, 3, 1000);

		} catch (Exception e) {
			
		}
	
	}



	
	
}
