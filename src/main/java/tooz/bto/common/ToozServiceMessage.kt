/*
 * Defines every message type passed between services as one sealed class hierarchy and turns it to
 * and from JSON with Gson. The namespace classes (Register, Frame, Card, Audio, Sensor and others)
 * are plain holders and are not messages themselves. Only the leaf classes nested under them
 * extend ToozServiceMessage, and each passes a fixed ToozServiceMessageType constant to the
 * private constructor. A sender builds a leaf and calls toJson. The receiver must pass the exact
 * leaf class to fromJson, because Gson rebuilds only the class it is given.
 */
package tooz.bto.common

import com.google.gson.Gson
import tooz.bto.toozifier.CardPosition

/**
 * abstract class to be extended by all other library messages.
 * All inter-service messages need to be declared in this class.
 */
sealed class ToozServiceMessage private constructor(
  val messageType: Int) {

  /**
   * Holds the registration request and its two possible replies. Register itself does not extend
   * ToozServiceMessage, so it can never be sent.
   */
  class Register {

    /**
     * The cardColor field is nullable. Gson leaves it out of the JSON when it is null, and
     * fromJson then gives back null for it.
     */
    class Request(
        val packageName: String,
        val appName: String,
        val versionName: String,
        val cardColor: Int?) : ToozServiceMessage(ToozServiceMessageType.CP_REGISTER_REQ)

    class Response {

      class Success : ToozServiceMessage(ToozServiceMessageType.CP_REGISTER_SUCCESS)

      /**
       * Failure replies in this file carry a numeric code and a text description. The Card,
       * Release and Notification failures are the exceptions: they carry no payload at all.
       */
      class Failure(
          val code: Int,
          val description: String) : ToozServiceMessage(ToozServiceMessageType.CP_REGISTER_FAILURE)
    }
  }

  class Deregister {

    class Request(
        val packageName: String) : ToozServiceMessage(ToozServiceMessageType.CP_DEREGISTER_REQ)

    class Response {

      class Success : ToozServiceMessage(ToozServiceMessageType.CP_DEREGISTER_SUCCESS)

      class Failure(
          val code: Int,
          val description: String) : ToozServiceMessage(ToozServiceMessageType.CP_DEREGISTER_FAILURE)
    }
  }

  class Frame {

    class SendFrame {

      /**
       * The frameId set here is echoed by both Response classes and by Displayed.Success, which
       * lets replies be matched to the frame they answer. The bytes array is written by Gson as a
       * JSON array of numbers, so large frames produce long JSON strings.
       */
      class Request(
          val frameId: Int,
          val x: Int,
          val y: Int,
          val bytes: ByteArray,
          val timeToLive: Long) : ToozServiceMessage(ToozServiceMessageType.CP_SEND_FRAME_REQ)

      class Response {

        class Success(val frameId: Int) : ToozServiceMessage(ToozServiceMessageType.CP_SEND_FRAME_SUCCESS)

        class Failure(val frameId: Int, val code: Int, val description: String) :
            ToozServiceMessage(ToozServiceMessageType.CP_SEND_FRAME_FAILURE)
      }
    }

    class Displayed {

      /**
       * Along with frameId, this message reports a delay as a Long. The code shown here does not
       * fix its unit.
       */
      class Success(
          val frameId: Int,
          val delay: Long) : ToozServiceMessage(ToozServiceMessageType.TOOZOS_FRAME_DISPLAYED)
    }
  }

  class Card {

    class Update {

      /**
       * Either view may be null, so a single request can update only the prompt, only the focus,
       * or neither.
       */
      class Request(
          val cardId: Int,
          val promptView: ByteArray?,
          val focusView: ByteArray?,
          val timeToLive: Long) : ToozServiceMessage(ToozServiceMessageType.CP_UPDATE_CARD_REQ)

      class Response {

        class Success : ToozServiceMessage(ToozServiceMessageType.CP_UPDATE_CARD_RESPONSE_SUCCESS)

        class Failure : ToozServiceMessage(ToozServiceMessageType.CP_UPDATE_CARD_RESPONSE_FAILED)
      }
    }

    class Remove {

      class Request(
          val cardId: Int) : ToozServiceMessage(ToozServiceMessageType.CP_REMOVE_CARD_REQ)

      class Response {

        class Success : ToozServiceMessage(ToozServiceMessageType.CP_REMOVE_CARD_RESPONSE_SUCCESS)

        class Failure : ToozServiceMessage(ToozServiceMessageType.CP_REMOVE_CARD_RESPONSE_FAILED)
      }
    }

    class RequestPrompt {

      /**
       * Refers to a card only by cardId and carries no view data.
       */
      class Request(val cardId: Int) : ToozServiceMessage(ToozServiceMessageType.CP_PROMPT_REQ)
    }

    /**
     * CardPosition comes from another package, so its JSON form depends on how Gson reflects over
     * that type.
     */
    class PositionChanged(
        val cardPosition: CardPosition) :
        ToozServiceMessage(ToozServiceMessageType.CP_CARD_POSITION_CHANGED)

    class GoingToFrontSlot : ToozServiceMessage(ToozServiceMessageType.CP_CARD_GOING_TO_FRONT_SLOT)
  }

  class Audio {

    /**
     * Start, Stop and Error use one set of type prefixes, while Started, Stopped and Packet use
     * another. The nesting alone does not show which side sends each one.
     */
    class Start(
        val maxDuration: Int) : ToozServiceMessage(ToozServiceMessageType.LIB_AUDIO_START)

    class Started : ToozServiceMessage(ToozServiceMessageType.OS_AUDIO_STARTED)

    class Stop : ToozServiceMessage(ToozServiceMessageType.LIB_AUDIO_STOP)

    class Stopped : ToozServiceMessage(ToozServiceMessageType.OS_AUDIO_STOPPED)

    class Error(
        val code: Int,
        val description: String) : ToozServiceMessage(ToozServiceMessageType.OS_AUDIO_ERROR)

    /**
     * Only chunkPosition, chunkId and data are required. The sampling, encoding and channel fields
     * are nullable, so a packet can omit its audio format.
     */
    class Packet(
        val chunkPosition: String,
        val chunkId: Long,
        val data: ByteArray,
        val samplingRate: Int?,
        val samplingSize: Int?,
        val encoding: String?,
        val channelType: Int?) : ToozServiceMessage(ToozServiceMessageType.OS_AUDIO_PACKET)
  }

  class Button {

    /**
     * The parameter type is fully qualified because, inside this nested Button class, the simple
     * name Button would resolve to this class itself and not to the toozifier Button.
     */
    class Event(
        val buttonCode: tooz.bto.toozifier.button.Button) : ToozServiceMessage(ToozServiceMessageType.OS_BUTTON_EVENT)
  }

  class GlassesControl {

    class Control {

      class Request : ToozServiceMessage(ToozServiceMessageType.CP_GLASSES_CONTROL_REQUEST_REQ)

      class Response {

        class Granted : ToozServiceMessage(ToozServiceMessageType.TOOZOS_GLASSES_CONTROL_GRANTED)

        class Denied(
            val code: Int,
            val description: String) : ToozServiceMessage(ToozServiceMessageType.TOOZOS_GLASSES_CONTROL_DENIED)
      }
    }

    class Release {

      class Request : ToozServiceMessage(ToozServiceMessageType.CP_GLASSES_CONTROL_RELEASE_REQ)
      
      class Response {

        class Success : ToozServiceMessage(ToozServiceMessageType.CP_GLASSES_CONTROL_RELEASE_SUCCESS)

        class Failure : ToozServiceMessage(ToozServiceMessageType.CP_GLASSES_CONTROL_RELEASE_FAILURE)
      }
    }

    class Interrupt {

      class TemporarilyInterrupted {

        /**
         * The leaf has the same simple name as its holder, so code must refer to it as
         * TemporarilyInterrupted.TemporarilyInterrupted. Its pairing with Ack follows the same
         * layout as TakenAway below.
         */
        class TemporarilyInterrupted(
            val duration: Long) : ToozServiceMessage(ToozServiceMessageType.TOOZOS_GLASSES_CONTROL_TEMPORARILY_INTERRUPTED)

        class Ack : ToozServiceMessage(ToozServiceMessageType.TOOZOS_GLASSES_CONTROL_TEMPORARILY_INTERRUPTED_ACK)
      }

      class TakenAway {

        class TakenAway : ToozServiceMessage(ToozServiceMessageType.TOOZOS_GLASSES_CONTROL_TAKEN_AWAY)

        class Ack : ToozServiceMessage(ToozServiceMessageType.TOOZOS_GLASSES_CONTROL_TAKEN_AWAY_ACK)
      }
    }
  }

  class GlassesState {

    /**
     * The glasses state is sent as a raw Int, and nothing in this class checks its range.
     */
    class StateChange(
        val glassesState: Int) : ToozServiceMessage(ToozServiceMessageType.TOOZOS_GLASSES_STATE)

    class StateChangeAck : ToozServiceMessage(ToozServiceMessageType.TOOZOS_GLASSES_STATE_ACK)
  }

  class Sensor {

    class Start {

      /**
       * Takes one SensorConfig per sensor. The Start and Stop replies name a single sensor each,
       * while this request can carry many.
       */
      class Request(
          val sensorList: ArrayList<SensorConfig>) : ToozServiceMessage(ToozServiceMessageType.CP_SENSOR_DATA_READ_START_REQ)

      class Response {

        class Success : ToozServiceMessage(ToozServiceMessageType.CP_SENSOR_DATA_READ_START_SUCCESS)

        /**
         * Uses the qualified name for the same reason as Button.Event: the simple name Sensor here
         * would resolve to this enclosing Sensor class.
         */
        class Failure(
            val sensor: tooz.bto.toozifier.sensors.Sensor,
            val code: Int,
            val description: String) : ToozServiceMessage(ToozServiceMessageType.CP_SENSOR_DATA_READ_START_FAILURE)
      }
    }

    class Stop {

      class Request(
          val sensorList: ArrayList<SensorConfig>) : ToozServiceMessage(ToozServiceMessageType.CP_SENSOR_DATA_READ_STOP_REQ)

      class Response {

        class Success(
            val sensor: tooz.bto.toozifier.sensors.Sensor) : ToozServiceMessage(ToozServiceMessageType.CP_SENSOR_DATA_READ_STOP_SUCCESS)

        class Failure(
            val sensor: tooz.bto.toozifier.sensors.Sensor,
            val code: Int,
            val description: String) : ToozServiceMessage(ToozServiceMessageType.CP_SENSOR_DATA_READ_STOP_FAILURE)
      }
    }

    class Interrupt {

      class Stopped {

        /**
         * Identifies the sensor by name as a String, while the Start and Stop replies use the
         * toozifier Sensor type.
         */
        class Stopped(
            val sensorName: String) : ToozServiceMessage(ToozServiceMessageType.TOOZOS_SENSOR_DATA_READ_STOPPED)

        class Ack : ToozServiceMessage(ToozServiceMessageType.TOOZOS_SENSOR_DATA_READ_STOPPED_ACK)
      }
    }

    /**
     * A single message can carry readings from several sensors. Each SensorReading pairs a sensor
     * name with its Reading.
     */
    class Data(val sensorsData: List<SensorReading>) : ToozServiceMessage(ToozServiceMessageType.TOOZOS_SENSOR_DATA_AVAILABLE)

    /**
     * SensorConfig, SensorReading, Reading and the vector classes below do not extend
     * ToozServiceMessage. They exist only as payload inside other messages.
     */
    class SensorConfig(val sensorName: String, val sensorFrequency: Int)

    class SensorReading(val name: String, val reading: Reading)

    /**
     * Every field defaults to null, and a default Gson instance skips null fields when writing.
     * For example, Reading(timestamp = 5, light = 2.0) serializes to just those two keys, and
     * after fromJson all the other fields read back as null.
     */
    class Reading(
        val timestamp: Long? = null,
        var light: Double? = null,
        val proximity: Boolean? = null,
        val rawProximity: Int? = null,
        val temperature: Double? = null,
        val closed: Boolean? = null,
        val acceleration: Acceleration? = null,
        val gyroscope: Gyroscope? = null,
        val magneticField: MagneticField? = null,
        val rotation: Rotation? = null,
        val gameRotation: GameRotation? = null,
        val geomagRotation: GeomagRotation? = null,
        val orientation: Orientation? = null,
        val step: Boolean? = null,
        val stepCounter: Int? = null,
        val tilt: Boolean? = null,
        val pickup: Boolean? = null)

    class Acceleration(val x: Double? = null, val y: Double? = null, val z: Double? = null)

    class Gyroscope(val x: Double? = null, val y: Double? = null, val z: Double? = null)

    class MagneticField(val x: Double? = null, val y: Double? = null, val z: Double? = null)

    /**
     * The three rotation classes have four components (x, y, z, w), while Acceleration, Gyroscope,
     * MagneticField and Orientation have three.
     */
    class Rotation(val x: Double? = null, val y: Double? = null, val z: Double? = null, val w: Double? = null)

    class GameRotation(val x: Double? = null, val y: Double? = null, val z: Double? = null, val w: Double? = null)

    class GeomagRotation(val x: Double? = null, val y: Double? = null, val z: Double? = null, val w: Double? = null)

    class Orientation(val x: Double? = null, val y: Double? = null, val z: Double? = null)
  }

  class Feature {

    class Request(val uri: String) : ToozServiceMessage(ToozServiceMessageType.FEATURE_REQUEST)

    class Response {

      class Success : ToozServiceMessage(ToozServiceMessageType.FEATURE_RESPONSE_SUCCESS)

      class Failure(
          val code: Int,
          val description: String) : ToozServiceMessage(ToozServiceMessageType.FEATURE_RESPONSE_FAILURE)
    }


  }

  class Notification {

    class SendNotification {

      /**
       * Neither this request nor its replies carry any fields, so their JSON contains only
       * messageType.
       */
      class Request : ToozServiceMessage(ToozServiceMessageType.CP_NOTIFICATION_DISPLAY_REQ)

      class Response {

        class Success : ToozServiceMessage(ToozServiceMessageType.CP_NOTIFICATION_DISPLAY_SUCCESS)

        class Failure : ToozServiceMessage(ToozServiceMessageType.CP_NOTIFICATION_DISPLAY_FAILURE)
      }
    }

    class Displayed {

      class Success : ToozServiceMessage(ToozServiceMessageType.TOOZOS_NOTIFICATION_DISPLAYED)
    }
  }

  class SupportedSensors {

    /**
     * Unlike most Response classes here, this one has no matching Request in this class.
     */
    class Response(
        val sensorList: List<tooz.bto.toozifier.sensors.Sensor>) : ToozServiceMessage(ToozServiceMessageType.GLASSES_SUPPORTED_SENSOR_LIST_RESPONSE)
  }

  /**
   * Gson reflects over the runtime leaf class and its superclass, so the JSON holds messageType
   * plus every field of the leaf that is not null.
   */
  fun toJson(): String {
    return gson.toJson(this)
  }

  companion object {

    /**
     * One Gson instance is shared by all messages for both writing and reading.
     */
    private val gson = Gson()

    @JvmStatic
    fun <T> fromJson(jsonString: String, classOfT: Class<T>): T {
      return gson.fromJson(jsonString, classOfT)
    }
  }
}
