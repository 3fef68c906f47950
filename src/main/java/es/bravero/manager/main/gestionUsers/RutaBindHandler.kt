package es.bravero.manager.main.gestionUsers

import android.view.View

import es.bravero.manager.tipos.TipoPersonaAmiCargo

/** The row whose route [RutaDialogClickListener] edits. */
class RutaBindHandler(val itemView: View, val item: TipoPersonaAmiCargo, val adapter: RutasPersonaAdapter)
