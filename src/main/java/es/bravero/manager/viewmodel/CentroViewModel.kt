/*
 * Holds screen state as public mutable lists plus one user object, with no logic of its own, so
 * callers fill, read and filter these fields directly. Being a ViewModel, it can be kept across
 * configuration changes.
 */
package es.bravero.manager.viewmodel

import androidx.lifecycle.ViewModel

import es.bravero.manager.tipos.TipoCodDesc
import es.bravero.manager.tipos.TipoHoraNomina
import es.bravero.manager.tipos.TipoPersonaAmiCargo
import es.bravero.manager.tipos.TipoReporteHoraNomina
import es.bravero.manager.tipos.TipoUsuario

class CentroViewModel : ViewModel() {
    var listReporteHorasNomina = arrayListOf<TipoReporteHoraNomina>()
    var  listTipoHoraNomina = arrayListOf<TipoHoraNomina>()
    var  listSeccionesNomina = arrayListOf<String>()
    /**
     * Each element is itself a list, unlike the flat listReporteHorasNomina above.
     */
    var  listReporteHorasNominaOrdenada = arrayListOf<ArrayList<TipoReporteHoraNomina>>()
    var user = TipoUsuario()
    var listaUsuariosAMicargo = arrayListOf<TipoPersonaAmiCargo>()
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var personaElegida: TipoPersonaAmiCargo
    var listaPersonasAMicargo = arrayListOf<ArrayList<TipoPersonaAmiCargo>>()
    var listaPersonasAMicargoFiltrado = arrayListOf<ArrayList<TipoPersonaAmiCargo>>()
    var listaPosiblesPersonasAMicargo = arrayListOf<TipoPersonaAmiCargo>()
    var listaPosiblesPersonasAMicargoFiltrado = arrayListOf<TipoPersonaAmiCargo>()
    var listaRutasPosibles = arrayListOf<TipoCodDesc>()
    var listaRutasPersonas = arrayListOf<TipoPersonaAmiCargo>()
}
