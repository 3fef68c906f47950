/*
 * Holds one record as fifteen mutable fields and converts it between JSON text and objects. It can
 * be built empty, from explicit values, or from a JSONObject whose optional getters fill absent
 * keys with defaults; toJson writes the same keys back for a later parse. With only primitive and
 * String fields, the whole object also works with Java serialization.
 */
package es.bravero.manager.tipos

import java.io.Serializable

import org.json.JSONObject

class TipoFichaje: Serializable {

            /**
             * All fields are public vars with no checks; each constructor assigns every one, as
             * Kotlin requires for properties without initializers.
             */
            var idFichaje:Int
            var idUsuario:Int
            var idPersona:String
            var idPersonaResponsable:String
            var fechaEntrada:String
            var horaRealE:String
            var horaReporteE:String
            var fechaSalida:String
            var horaRealS:String
            var horaReporteS:String
            /**
             * A coordinate of 0.0 is also the default, so JSON without coordinates parses the same
             * as one recorded at 0.0.
             */
            var latitudE:Double
            var longitudE:Double
            var latitudS:Double
            var longitudS:Double
            var deleted:Boolean

            /**
             * These defaults equal what parsing an empty JSONObject produces, so both ways give
             * identical records.
             */
            constructor()
            {
                idFichaje = 0
                idUsuario = 0
                idPersona = ""
                idPersonaResponsable =""
                fechaEntrada =""
                horaRealE =""
                horaReporteE =""
                fechaSalida =""
                horaRealS =""
                horaReporteS =""
                latitudE = 0.0
                longitudE = 0.0
                latitudS=0.0
                longitudS= 0.0
                deleted = false
            }

        /**
         * Arguments follow the field order; with eight String and four Double parameters, swapping
         * two neighbours still compiles.
         */
        constructor(idFichaje:Int,idUsuario:Int,idPersona:String,idPersonaResponsable:String,
                    fechaEntrada:String,horaRealE:String,horaReporteE:String,
                    fechaSalida:String,horaRealS:String,horaReporteS:String,
                    latitudE:Double,longitudE:Double,latitudS:Double,longitudS:Double,deleted:Boolean)
            {
                this.idFichaje = idFichaje
                this.idUsuario = idUsuario
                this.idPersona = idPersona
                this.idPersonaResponsable = idPersonaResponsable
                this.fechaEntrada = fechaEntrada
                this.horaRealE = horaRealE
                this.horaReporteE = horaReporteE
                this.fechaSalida = fechaSalida
                this.horaRealS = horaRealS
                this.horaReporteS = horaReporteS
                this.latitudE = latitudE
                this.longitudE = longitudE
                this.latitudS = latitudS
                this.longitudS = longitudS
                this.deleted = deleted
            }

            /**
             * Missing keys do not throw. Ints become 0, strings become empty and deleted becomes
             * false. The coordinates become 0.0, as in the no-argument constructor.
             */
            constructor(o: JSONObject) {
                // optInt also turns a numeric string such as "7" into 7, and gives 0 for a value
                // it cannot read as a number.
                idFichaje = o.optInt("idFichaje")
                idUsuario = o.optInt("idUsuario")
                idPersona = o.optString("idPersona")
                idPersonaResponsable = o.optString("idPersonaResponsable")
                fechaEntrada = o.optString("fechaEntrada")
                horaRealE = o.optString("horaRealE")
                horaReporteE = o.optString("horaReporteE")
                fechaSalida = o.optString("fechaSalida")
                horaRealS = o.optString("horaRealS")
                horaReporteS = o.optString("horaReporteS")
                // The 0.0 fallback matters: optDouble alone returns NaN for a missing key, which
                // toJson would then refuse.
                latitudE = o.optDouble("latitudE", 0.0)
                longitudE = o.optDouble("longitudE", 0.0)
                latitudS= o.optDouble("latitudS", 0.0)
                longitudS = o.optDouble("longitudS", 0.0)
                // Accepts a boolean or the string "true" or "false" in any case; anything else
                // gives false.
                deleted = o.optBoolean("deleted")
            }

            /**
             * Keys match the names read by the JSONObject constructor, so output from here can be
             * parsed back.
             */
            fun toJson(): String {
                val o = JSONObject()
                o.put("idFichaje",idFichaje)
                o.put("idUsuario",idUsuario)
                o.put("idPersona",idPersona)
                o.put("idPersonaResponsable",idPersonaResponsable)
                o.put("fechaEntrada",fechaEntrada)
                o.put("horaRealE",horaRealE)
                o.put("horaReporteE",horaReporteE)
                o.put("fechaSalida",fechaSalida)
                o.put("horaRealS",horaRealS)
                o.put("horaReporteS",horaReporteS)
                // JSONObject.put throws JSONException for a NaN or infinite double, so such a
                // coordinate makes toJson fail.
                o.put("latitudE",latitudE)
                o.put("longitudE",longitudE)
                o.put("latitudS",latitudS)
                o.put("longitudS",longitudS)
                o.put("deleted",deleted)
                return o.toString()
            }

            /**
             * Quotes the string fields, so empty ones still show as ''.
             */
            override fun toString(): String {
                return "TipoFichaje(idFichaje=$idFichaje, idUsuario=$idUsuario, idPersona='$idPersona', idPersonaResponsable='$idPersonaResponsable', fechaEntrada='$fechaEntrada', horaRealE='$horaRealE', horaReporteE='$horaReporteE', fechaSalida='$fechaSalida', horaRealS='$horaRealS', horaReporteS='$horaReporteS', latitudE=$latitudE, longitudE=$longitudE, latitudS=$latitudS, longitudS=$longitudS, deleted=$deleted)"
            }


        }
