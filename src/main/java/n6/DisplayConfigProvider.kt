package n6

/** The screen facts sent with each API request: density (`screensize`) and layout `variant`. */
interface DisplayConfigProvider {
    val density: Float
    val variant: String
}
